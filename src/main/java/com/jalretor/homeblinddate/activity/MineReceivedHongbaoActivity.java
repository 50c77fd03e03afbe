/*
 * Shows a paged list of NearbyUser rows fetched with query type 2. Page 1 loads on creation,
 * pull-down reloads from page 1, and pull-up appends the next page. Each request goes through
 * MineBusiness with mHandler, and its reply comes back to reqeustSuccess or reqeustFailure under
 * Constants.GET_RECEIVED_AND_PUBLISH. The refresh listener sets isLoadMore and currentPage before
 * each request. The callbacks read them to choose between replacing and appending, and to roll the
 * page back when nothing loads. Tapping a row opens FujinUserDetailActivity for that user.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.ReceivedHongbaoListAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineReceivedHongbaoActivity extends BaseActivity{
	
	private ListView lvReceivedHongbao;
	private ReceivedHongbaoListAdapter adapter;
	/**
	 * Handed to the adapter once; the callbacks only clear and add to this same list, then call
	 * notifyDataSetChanged.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	private MaterialRefreshLayout mrlLayout;

	/**
	 * True while the pending request is a pull-up, so its rows are appended instead of replacing
	 * the list.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page last requested; it is bumped before a load-more, so it must be stepped back
	 * if that page brings nothing.
	 */
	private int currentPage = 1;
	/**
	 * Only the first request shows the loading dialog; later ones rely on the refresh layout's own
	 * indicator.
	 */
	private boolean isFirstTime = true;
	private MineBusiness mMineBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_received_hongbao_activity);
		setTitle("我接收的红包");
		initViews();
	}

	private void initViews() {
		lvReceivedHongbao=(ListView) findViewById(R.id.lvReceivedHongbao);
		mrlLayout=(MaterialRefreshLayout) findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);
		adapter =new ReceivedHongbaoListAdapter(mContext, nearbyUsers);
		lvReceivedHongbao.setAdapter(adapter);
		mMineBusiness=new MineBusiness(mContext);
		currentPage=1;
		// The first load goes out with isLoadMore still false, so its rows replace the list.
		getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				currentPage=1;
				isLoadMore=false;
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				isLoadMore=true;
				// With pages 1 and 2 shown, this asks for page 3; an empty or failed reply steps
				// back to 2, so the next pull asks for 3 again.
				currentPage++;
				Log.e("111", "111");
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
		});
		lvReceivedHongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MineReceivedHongbaoActivity.this,FujinUserDetailActivity.class);
				intent.putExtra("arg1",((NearbyUser) adapter.getItem(position)).getId());
				intent.putExtra("arg2",((NearbyUser) adapter.getItem(position)).getNickername());
				startActivity(intent);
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
					List<NearbyUser> list=JSONArray.parseArray(result.getData(), NearbyUser.class);
				  // A null or empty page counts as "no data", not as an error.
				  if(list!=null&&list.size()>0){
					if(!isLoadMore){
						nearbyUsers.clear();
						nearbyUsers.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						nearbyUsers.addAll(list);
						adapter.notifyDataSetChanged();
					}	
				  }else{
					  if(isLoadMore){
						  currentPage--;
						  ToastUtil.showToast("没有更多数据了");
					  }else{
						  ToastUtil.showToast("暂无数据");
						  // An empty refresh clears rows left over from an earlier load.
						  nearbyUsers.clear();
						  adapter.notifyDataSetChanged();
					  }
				  }
				}else{
					// Any result code other than 1 shows the server message and leaves the list
					// unchanged.
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Both indicators stop for every outcome under this key, a null result included.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The parameter hides the field of the same name, so the rollback below must write
	 * this.currentPage.
	 */
	public void getReceivedAndPublish(int pagesize,int currentPage){
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if(isLoadMore){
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
		// Query type 2 is what sets this screen's request apart from the two sibling lists, which
		// send 1 and 3.
		params.addQueryStringParameter("type","2");
		mMineBusiness.getReceivedAndPublish(Constants.GET_RECEIVED_AND_PUBLISH, params, mHandler);
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
		// A failed load-more rolls the page back like an empty one; a failed refresh keeps the
		// current rows.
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
