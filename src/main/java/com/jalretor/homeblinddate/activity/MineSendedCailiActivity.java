/*
 * Lists the ZhaoQinEntity records returned by query type 3, paging with MineBusiness in the same
 * way as the received-hongbao screen. It reuses that screen's layout, so the list view keeps the
 * lvReceivedHongbao id and field name. initViews sends the page-1 request. Pull-down resets to
 * page 1 and replaces the list, and pull-up bumps currentPage and appends. reqeustSuccess and
 * reqeustFailure read isLoadMore and currentPage to choose between replace and append, and to undo
 * the page bump when a load-more yields nothing. This list has no row click handler.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.SendedZhaoqinAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.ZhaoQinEntity;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineSendedCailiActivity extends BaseActivity{

	private ListView lvReceivedHongbao;
	private SendedZhaoqinAdapter adapter;
	/**
	 * Given to the adapter once; it is only cleared and refilled in place, never reassigned.
	 */
	private List<ZhaoQinEntity> zhaoqinList = new ArrayList<ZhaoQinEntity>();
	private MaterialRefreshLayout mrlLayout;

	/**
	 * Set by the pull-up listener and cleared by pull-down; the callbacks read it to choose
	 * between append and replace.
	 */
	private boolean isLoadMore = false;
	private int currentPage = 1;
	/**
	 * Limits the blocking loading dialog to the first request.
	 */
	private boolean isFirstTime = true;
	private MineBusiness mMineBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_received_hongbao_activity);
		setTitle("我发布的招亲");
		initViews();
	}

	private void initViews() {
		lvReceivedHongbao=(ListView) findViewById(R.id.lvReceivedHongbao);
		mrlLayout=(MaterialRefreshLayout) findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);
		adapter =new SendedZhaoqinAdapter(mContext, zhaoqinList);
		lvReceivedHongbao.setAdapter(adapter);
		mMineBusiness=new MineBusiness(mContext);
		currentPage=1;
		getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				currentPage=1;
				// Resetting the flag here matters: otherwise a refresh after a pull-up would
				// append page 1 to the existing rows.
				isLoadMore=false;
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				isLoadMore=true;
				// Incremented before sending, e.g. 2 becomes 3; every path that loads nothing
				// decrements it back to 2.
				currentPage++;
				Log.e("111", "111");
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
		});

	}

	@Override
	protected void reqeustNotNet(int what) {

	}
	
	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
		case Constants.GET_RECEIVED_AND_PUBLISH:
			if(result!=null){
				if(result.getResult()==1){
					List<ZhaoQinEntity> list=JSONArray.parseArray(result.getData(), ZhaoQinEntity.class);
				  // A null or zero-length page is handled as "nothing to show", not as a failure.
				  if(list!=null&&list.size()>0){
					if(!isLoadMore){
						zhaoqinList.clear();
						zhaoqinList.addAll(list);
						adapter.notifyDataSetChanged();
					}else {
						zhaoqinList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				  }else{
					  if(isLoadMore){
						  // Undo this pull-up's increment so the same page is retried next time.
						  currentPage--;
						  ToastUtil.showToast("没有更多数据了");
					  }else{
						  ToastUtil.showToast("暂无数据");
						  // An empty first page still clears stale rows.
						  zhaoqinList.clear();
						  adapter.notifyDataSetChanged();
					  }
				  }
				}else{
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Stopping both indicators on every path keeps the layout from spinning after a null
			// or rejected result.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The parameter hides the field, hence this.currentPage in the offline rollback.
	 */
	public void getReceivedAndPublish(int pagesize,int currentPage){
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if(isLoadMore){
				// Without a network the request never goes out, so the bump made by the pull-up is
				// undone at once.
				this.currentPage--;
			}
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}
		if(isFirstTime){
			showLoading("加载中...");
		}
		isFirstTime=false;
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("pageSize", pagesize+"");
		params.addQueryStringParameter("currPage", currentPage+"");
		// Type 3 is the only query value that differs from the other two list screens.
		params.addQueryStringParameter("type","3");
		mMineBusiness.getReceivedAndPublish(Constants.GET_RECEIVED_AND_PUBLISH, params, mHandler);
	}
	
	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
		// Same rollback as the empty-page case, so a failed pull-up retries the same page.
		if(isLoadMore){
			currentPage--;
		}
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}

	@Override
	protected void clickBack() {
		
	}

}
