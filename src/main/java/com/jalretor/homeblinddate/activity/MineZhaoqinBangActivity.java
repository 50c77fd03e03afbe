/*
 * Shows a paged list of users for the ID passed in the "arg1" extra, and opens a user's detail
 * screen when a row is tapped. The first load, pull-down refresh and pull-up load-more all go
 * through getZhaoqinbang, which sends the page request through MineBusiness. The reply comes back
 * through mHandler to reqeustSuccess or reqeustFailure. Three fields are shared between the
 * listener, the request method and the callbacks: currentPage, isLoadMore and zhaoqinUsers. A
 * result replaces the list on refresh and is appended on load-more, and the page counter is
 * stepped back whenever a load-more brings nothing.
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
import com.jalretor.homeblinddate.adapter.ZhaoqinbangListAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineZhaoqinBangActivity extends BaseActivity {

	private ListView lvReceivedHongbao;
	private MineBusiness mMineBusiness;
	private MaterialRefreshLayout mrlLayout;

	private ZhaoqinbangListAdapter adapter;
	/**
	 * Backing list handed to the adapter at construction; it is cleared and filled in place, then
	 * notifyDataSetChanged is called, so the adapter always sees this same instance.
	 */
	private List<ZhaoQinUserEntity> zhaoqinUsers = new ArrayList<ZhaoQinUserEntity>();
	/**
	 * Decides whether a result replaces or extends the list, and whether a failed or empty reply
	 * rolls currentPage back.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page number, raised before each load-more and lowered again when that page yields
	 * nothing.
	 */
	private int currentPage = 1;
	private int zhaoqinID ;
	/**
	 * Only the very first request shows the loading dialog; refreshes rely on the pull indicator
	 * instead.
	 */
	private boolean isFirstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_received_hongbao_activity);
		setTitle("招亲榜");
		// Falls back to 0 when the extra is absent, and that value is still sent as zhaoqinid.
		zhaoqinID = getIntent().getIntExtra("arg1", 0);

		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		lvReceivedHongbao = (ListView) this.findViewById(R.id.lvReceivedHongbao);
		mrlLayout = (MaterialRefreshLayout) this.findViewById(R.id.mrlLayout);

		mrlLayout.setLoadMore(true);

		adapter = new ZhaoqinbangListAdapter(mContext, zhaoqinUsers);
		lvReceivedHongbao.setAdapter(adapter);
		
		mMineBusiness = new MineBusiness(mContext);
		currentPage = 1;
		// The initial load runs with isLoadMore false, so its result replaces the empty list.
		getZhaoqinbang(Constants.PAGE_SIZE, currentPage);

		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// 下拉刷新
				currentPage = 1;
				isLoadMore = false;
				// Resetting both values means the reply replaces the whole list with page 1.
				getZhaoqinbang(Constants.PAGE_SIZE, currentPage);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// 加载更多
				isLoadMore = true;
				// For example, after page 1 this asks for page 2; if page 2 comes back empty,
				// reqeustSuccess puts currentPage back to 1.
				currentPage++;
				Log.e("111", "111");
				getZhaoqinbang(Constants.PAGE_SIZE, currentPage);
			}

		});
		
		lvReceivedHongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(MineZhaoqinBangActivity.this, FujinUserDetailActivity.class);
				// The detail screen receives the tapped entry's yuyueuserid as arg1 and its
				// nickername as arg2.
				intent.putExtra("arg1", 	((ZhaoQinUserEntity) adapter.getItem(position)).getYuyueuserid());
				intent.putExtra("arg2", 	((ZhaoQinUserEntity) adapter.getItem(position)).getNickername());
				startActivity(intent);
			}
		});

	}

	/**
	 * 请求成功
	 */
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.ZHAOQIN_BANG:
			if (result != null) {
				// A result code of 1 means success; any other code shows the server's message and
				// leaves the list untouched.
				if (result.getResult() == 1) {
					List<ZhaoQinUserEntity> list = JSONArray.parseArray(
							result.getData(), ZhaoQinUserEntity.class);
					if (list != null && list.size() > 0) {
						if (!isLoadMore) {
							zhaoqinUsers.clear();
							zhaoqinUsers.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							zhaoqinUsers.addAll(list);
							adapter.notifyDataSetChanged();
						}
					} else {
						if (isLoadMore) {
							// An empty load-more keeps the counter on the last page that had data,
							// so the next pull asks for the same page again (3 becomes 2).
							currentPage--;
							ToastUtil.showToast("没有更多数据了");
						} else {
							ToastUtil.showToast("暂无数据");
							// An empty refresh clears rows that were shown before, rather than
							// keeping stale ones.
							zhaoqinUsers.clear();
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Both indicators are stopped whichever gesture started the request, including when
			// result is null.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取招亲列表用户
	 */
	public void getZhaoqinbang(int pagesize, int currentPage) {
		// Without a network no request is sent, so the load-more increment is undone here and both
		// indicators are stopped.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if (isLoadMore) {
				this.currentPage--;
			}
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}
		if (isFirstTime) {
			showLoading("加载中...");
		}
		isFirstTime = false;
		RequestParams params = new RequestParams();
		// Mended: page size and number were not sent, so a load-more appended page 1 again.
		params.addQueryStringParameter("pageSize", pagesize + "");
		params.addQueryStringParameter("currPage", currentPage + "");
		params.addQueryStringParameter("zhaoqinid",zhaoqinID+"");
		// The reply is delivered through mHandler with the ZHAOQIN_BANG task ID, which
		// reqeustSuccess switches on.
		mMineBusiness.getZhaoqinbang(Constants.ZHAOQIN_BANG, params, mHandler);
	
	}
	
	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
		// A failed load-more gives back its page number, so retrying requests the same page.
		if (isLoadMore) {
			currentPage--;
		}
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void clickBack() {

	}
}
