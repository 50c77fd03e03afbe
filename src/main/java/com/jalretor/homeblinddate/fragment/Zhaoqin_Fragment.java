/*
 * Shows a paged list of match-seeking entries with pull-to-refresh and load-more, a button that
 * opens the publish screen, and a per-item reservation request. onCreateView builds the views and
 * requests page 1. Later pages come from the refresh listener, and the list adapter triggers
 * reservations by posting to the local handler. Responses for each task id arrive in
 * reqeustSuccess and reqeustFailure. Those methods share currentPage and isLoadMore with
 * getZhaoqinList, so a failed, empty or offline load-more rolls the page counter back.
 */
package com.jalretor.homeblinddate.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinUserDetailActivity;
import com.jalretor.homeblinddate.activity.ZhaoqinPublishActivity;
import com.jalretor.homeblinddate.adapter.ZhaoqinListAdapter;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.business.ZhaoqinBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会、找亲Fragment
 */
public class Zhaoqin_Fragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Message code the adapter posts to request a reservation; arg1 carries the list position.
	 */
	public static final int YUYUE_ZHAOQIN = 1115;
	private ZhaoqinBusiness mZhaoqinBusiness;
	private TextView tvToZhaoqin;
	private ListView lvZhaoqin;
	private ZhaoqinListAdapter adapter;
	/**
	 * Backing list handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ZhaoQinUserEntity> zhaoqinList = new ArrayList<ZhaoQinUserEntity>();
	/**
	 * Chooses whether a list response replaces the list or is appended to it, and whether
	 * currentPage is rolled back on failure.
	 */
	private boolean isLoadMore = false;
	private MaterialRefreshLayout mrlLayout;
	private int currentPage = 1;
	private boolean isFirstTime = true;
	private int dealPosition = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case YUYUE_ZHAOQIN:
				dealPosition = msg.arg1;
				// arg1 must be a valid index into zhaoqinList, which is the same list the adapter
				// displays.
				yuyueZhaoqin(zhaoqinList.get(dealPosition).getZhaoqinid());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_zhaoqin, container, false);
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		tvToZhaoqin = (TextView) view.findViewById(R.id.tvToZhaoqin);
		tvToZhaoqin.setOnClickListener(this);
		lvZhaoqin = (ListView) view.findViewById(R.id.lvZhaoqin);
		mrlLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);
		adapter = new ZhaoqinListAdapter(mActivity, zhaoqinList, handler);
		lvZhaoqin.setAdapter(adapter);
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener()
		{
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
			{
				// A pull-down refresh restarts at page 1 in replace mode.
				currentPage = 1;
				isLoadMore = false;
				getZhaoqinList(Constants.PAGE_SIZE, currentPage);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
			{
				isLoadMore = true;
				// The page is advanced before the request, so every failure path must decrement it
				// again.
				currentPage++;
				Log.e("111", "111");
				getZhaoqinList(Constants.PAGE_SIZE, currentPage);
			}
		});
		// 单击事件，跳转到详情界面
		lvZhaoqin.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = new Intent(getActivity(), FujinUserDetailActivity.class);
				// The detail screen receives the entry's id and nickname as extras "arg1" and
				// "arg2".
				intent.putExtra("arg1", ((ZhaoQinUserEntity) adapter.getItem(position)).getId());
				intent.putExtra("arg2", ((ZhaoQinUserEntity) adapter.getItem(position)).getNickername());
				startActivity(intent);
			}
		});
		mZhaoqinBusiness = new ZhaoqinBusiness(mActivity);
		currentPage = 1;
		// Initial load; isFirstTime makes this the only list request that shows the loading
		// dialog.
		getZhaoqinList(Constants.PAGE_SIZE, currentPage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 发布找亲
		case R.id.tvToZhaoqin:
			startActivity(new Intent(mActivity, ZhaoqinPublishActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result)
	{
		switch (taskId)
		{
		case Constants.GET_ZHAOQIN_LIST:
			if (result != null)
			{
				if (result.getResult() == 1)
				{
					// The data payload is parsed as a JSON array of entries.
					List<ZhaoQinUserEntity> list = JSONArray.parseArray(result.getData(), ZhaoQinUserEntity.class);
					if (list != null && list.size() > 0)
					{
						if (!isLoadMore)
						{
							zhaoqinList.clear();
							zhaoqinList.addAll(list);
							adapter.notifyDataSetChanged();
						}
						else
						{
							zhaoqinList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						if (isLoadMore)
						{
							// Steps back so the next load-more asks for the same page again, e.g.
							// an empty page 3 resets the counter to 2.
							currentPage--;
							ToastUtil.showToast("没有更多数据了");
						}
						else
						{
							// An empty first page clears any stale rows.
							ToastUtil.showToast("暂无数据");
							zhaoqinList.clear();
							adapter.notifyDataSetChanged();
						}

					}
				}
				else
				{
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Both indicators are stopped whatever the outcome, because the request may have come
			// from either gesture.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;
		case Constants.YUYUE_ZHAOQIN_ZHAO:
			if (result != null)
			{
				ToastUtil.showToast("预约成功");
				// After a reservation succeeds, the list is reloaded from page 1 in replace mode.
				currentPage = 1;
				isLoadMore = false;
				getZhaoqinList(Constants.PAGE_SIZE, currentPage);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqeustNotNet(int taskId)
	{
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result)
	{
		// Only a failed load-more rolls the counter back; a failed refresh keeps page 1.
		if (taskId == Constants.GET_ZHAOQIN_LIST && isLoadMore)
			currentPage--;
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}

	public void getZhaoqinList(int pagesize, int currentPage)
	{
		if (!hasNetBeforeCall())
		{
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if (isLoadMore)
				this.currentPage--;
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}
		if (isFirstTime)
			showLoading("加载中...");
		isFirstTime = false;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", pagesize + "");
		params.addQueryStringParameter("currPage", currentPage + "");
		// Every list request sends a fixed filter value of "1".
		params.addQueryStringParameter("zhaoqinduixiang", "1");
		mZhaoqinBusiness.getZhaoqinList(Constants.GET_ZHAOQIN_LIST, params, mHandler);
	}

	public void yuyueZhaoqin(int zhaoqinId)
	{
		if (!hasNetBeforeCall())
		{
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("zhaoqinid", zhaoqinId + "");
		// The loading dialog is shown on every reservation request, not only the first.
		mZhaoqinBusiness.yuyueZhaoqin(Constants.YUYUE_ZHAOQIN_ZHAO, params, mHandler);
	}
}
