/*
 * Shows the NearbyUser rows returned by query type 1 in its own layout, paging exactly like the
 * received-hongbao screen. initViews binds the adapter to nearbyUsers and sends the page-1
 * request. The refresh listener then drives reloads from page 1 or appends later pages.
 * reqeustSuccess and reqeustFailure use the shared isLoadMore flag and currentPage counter to
 * replace or append rows, and to step the page back when a pull-up brings nothing. Tapping a row
 * opens FujinUserDetailActivity with that user's id and nickname.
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
import com.jalretor.homeblinddate.adapter.SendedHongbaoListAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineSendedHongbaoActivity extends BaseActivity {

	private MaterialRefreshLayout mrlLayout;
	private ListView lvSendedHongbao;
	private SendedHongbaoListAdapter adapter;
	/**
	 * Passed to the adapter once; later updates clear or add in place, then notify the adapter.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	/**
	 * Tells the callbacks whether the pending reply belongs to a pull-up (append) or to a first
	 * load or refresh (replace).
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page number; a pull-up raises it before requesting, and it is lowered again if
	 * nothing arrives.
	 */
	private int currentPage = 1;
	/**
	 * After the first call this stays false, so the loading dialog is shown only once.
	 */
	private boolean isFirstTime = true;
	private MineBusiness mMineBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_sended_hongbao_activity);
		setTitle("我发放的红包");
		initViews();
	}

	private void initViews() {
		lvSendedHongbao=(ListView) findViewById(R.id.lvSendedHongbao);
		mrlLayout=(MaterialRefreshLayout) findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);
		adapter =new SendedHongbaoListAdapter(mContext, nearbyUsers);
		lvSendedHongbao.setAdapter(adapter);
		mMineBusiness=new MineBusiness(mContext);
		currentPage=1;
		getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Refresh always restarts at page 1 and clears the flag so the reply replaces the
				// list.
				currentPage=1;
				isLoadMore=false;
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				isLoadMore=true;
				// E.g. with two pages shown this requests page 3; an empty, failed or offline
				// result puts it back to 2.
				currentPage++;
				Log.e("111", "111");
				getReceivedAndPublish(Constants.PAGE_SIZE,currentPage);
			}
		});
		lvSendedHongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MineSendedHongbaoActivity.this,FujinUserDetailActivity.class);
				// The clicked row's NearbyUser id and nickname go to the detail screen as the arg1
				// and arg2 extras.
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
				  // A missing or empty array is treated as "no rows", not as an error.
				  if(list!=null&&list.size()>0){
					if(!isLoadMore){
						nearbyUsers.clear();
						nearbyUsers.addAll(list);
						adapter.notifyDataSetChanged();
					}else {
						nearbyUsers.addAll(list);
						adapter.notifyDataSetChanged();
					}
				  }else{
					  if(isLoadMore){
						  // Undo this pull-up's increment so the next pull asks for the same page
						  // again.
						  currentPage--;
						  ToastUtil.showToast("没有更多数据了");
					  }else{
						  ToastUtil.showToast("暂无数据");
						  // An empty refresh clears rows from any earlier load.
						  nearbyUsers.clear();
						  adapter.notifyDataSetChanged();
					  }
				  }
				}else{
					// A result code other than 1 shows the server message and keeps the current
					// rows.
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Both indicators stop after any reply under this key, a null result included.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The parameter shadows the field, so the offline rollback has to use this.currentPage.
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
		// Type 1 is the only request value that differs from the other two list screens.
		params.addQueryStringParameter("type","1");
		mMineBusiness.getReceivedAndPublish(Constants.GET_RECEIVED_AND_PUBLISH, params, mHandler);
	}
	
	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
		// A failed pull-up rolls the page back like an empty one; a failed refresh leaves the list
		// as it was.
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
