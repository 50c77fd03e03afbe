/*
 * Shows a paged list of nearby users, loaded either with default parameters or with search filters
 * that arrive in a "home" event. The fragment takes one network-provider location fix, then drops
 * its listener. Pull-to-refresh reloads page 1 and replaces the list. Load-more asks for the next
 * page and appends it. currentPage, isLoadMore and conditions are shared by the request builders
 * and by reqeustSuccess/reqeustFailure, which apply the reply for task GET_NEARBY_TOWN_PERSON.
 * They also step the page back when a load-more gets nothing.
 */
package com.jalretor.homeblinddate.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinUserDetailActivity;
import com.jalretor.homeblinddate.adapter.NearbyAdapter;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.eventbus.MyEvent;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附近的人，从home调过来的,带有搜索条件
 * 
 */
public class Fujin_From_Home_Fragment extends BaseFragment implements
		OnClickListener {
	/**
	 * The single fix taken by lis; null until it arrives, and the default query then sends lon and
	 * lat as "0".
	 */
	private Location locations;
	private ListView lvFromHome;
	private LocationManager locationManager;
	private NearbyAdapter adapter;
	private FujinBusiness mFujinBusiness;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged instead of being reassigned.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	private MaterialRefreshLayout mrlLayout;
	/**
	 * True while a load-more is in flight: the reply is appended rather than replacing the list,
	 * and any failure or empty page steps currentPage back by one.
	 */
	private boolean isLoadMore = false;
	/**
	 * Null means default queries; once onEvent sets it, refresh and load-more both use the search
	 * request.
	 */
	private Map<String, String> conditions = null;
	/**
	 * One-based page number, raised before a load-more is sent and lowered again if that load
	 * yields nothing.
	 */
	private int currentPage = 1;
	/**
	 * Limits the loading dialog of the default query to the very first request.
	 */
	private boolean isFirstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_from_home, container,
				false);
		/* 使用location Manager */
		locationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks the network provider for updates no more often than every 10000 ms or 1000 m, but
		// only while no fix is held.
		if (locations == null)
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 10000, 1000.0f, lis);
		initView(view);
		return view;
	}

	private void initView(View view) {
		lvFromHome = (ListView) view.findViewById(R.id.lvFromHome);
		mrlLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);
		// Binds the adapter to nearbyUsers itself, so later edits to that list show after a
		// notify.
		adapter = new NearbyAdapter(getActivity(), nearbyUsers);
		lvFromHome.setAdapter(adapter);
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// A refresh always restarts at page 1 in replace mode, so the reply overwrites the
				// list.
				currentPage = 1;
				isLoadMore = false;

				if (locations == null) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 10000, 1000.0f,
							lis);
				}

				// Whether filters were received decides which request builder runs, for refresh
				// and load-more alike.
				if (conditions != null) {
					getNearbyPersonSearch(Constants.PAGE_SIZE, currentPage);
				} else {
					getNearbyPersonDefault(Constants.PAGE_SIZE, currentPage);
				}

			}

			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				isLoadMore = true;
				// Page is raised before the call; the no-network, failure and empty-page paths
				// undo this.
				currentPage++;
				if (conditions != null) {
					Log.e("111", "222");
					getNearbyPersonSearch(Constants.PAGE_SIZE, currentPage);
				} else {
					Log.e("111", "111");
					getNearbyPersonDefault(Constants.PAGE_SIZE, currentPage);
				}

			}

		});

		lvFromHome.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						FujinUserDetailActivity.class);
				// The detail screen receives the user's id as "arg1" and nickname as "arg2".
				intent.putExtra("arg1", ((NearbyUser) adapter.getItem(position)).getId());
				intent.putExtra("arg2", ((NearbyUser) adapter.getItem(position)).getNickername());
				startActivity(intent);
			}
		});

		mFujinBusiness = new FujinBusiness(getActivity());
		currentPage = 1;
		// The first page is requested right away, usually before a fix exists, so this first
		// default call may carry coordinates 0,0.
		getNearbyPersonDefault(Constants.PAGE_SIZE, currentPage);
	}

	/* 初始化位置监听 */
	LocationListener lis = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Latitude", "status");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("Latitude", "enable");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("Latitude", "disable");
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.e("111", "定位回调");

			// A null callback falls back to the provider's last known location; if that is also
			// null, only a toast is shown and locations stays null.
			if (location == null) {
				Location lastKnownLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastKnownLocation == null) {
					ToastUtil.showToast("定位失败");
					Log.e("111", "定位失败");
				} else {
					locations = lastKnownLocation;
					Log.e("111", "上一次经度　＝　"
							+ lastKnownLocation.getLongitude() + "\n纬度"
							+ lastKnownLocation.getLatitude());
				}
			} else {
				locations = location;
				Log.e("111", "这一次经度　＝　" + location.getLongitude() + "\n纬度"
						+ location.getLatitude());
			}
			// Unregisters after the first callback so only one fix is ever taken; lis is nulled so
			// onDestroy knows it is already removed.
			locationManager.removeUpdates(lis);
			lis = null;

		}
	};

	/**
	 * Only events whose source is "home" are handled: their filters are stored and page 1 is
	 * fetched in replace mode.
	 */
	public void onEvent(MyEvent event) {
		if (event.getFrom().equals("home")) {
			conditions = event.getConditions();

			currentPage = 1;
			isLoadMore = false;
			getNearbyPersonSearch(Constants.PAGE_SIZE, currentPage);
		}
	}

	/**
	 * 无搜索条件获取附近人列表
	 * 
	 * @param pagesize
	 *            每页显示数量
	 * @param currentPage
	 *            当前页
	 */
	public void getNearbyPersonDefault(int pagesize, int currentPage) {

		// Without network no request is made: a pending load-more gives back its page and both
		// refresh indicators are stopped.
		if (!hasNetBeforeCall()) {
			ToastUtil
					.showToast(getResources().getString(R.string.has_no_net));
			if (isLoadMore)
				this.currentPage--;
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}
		if (isFirstTime) {
			showLoading("加载中...");
		}
		isFirstTime = false;
		RequestParams params = new RequestParams();
		// Both request builders send nearbytype 1.
		params.addQueryStringParameter("nearbytype", "1");

		// 获取反向性别，如登录用户的sex 值为男,则请求女性数据
		if (SharePreUtil.getInstance().getUserSex().equals("男"))
			params.addQueryStringParameter("sex", "女");
		else if (SharePreUtil.getInstance().getUserSex().equals("女"))
			params.addQueryStringParameter("sex", "男");

		if (locations == null) {
			params.addQueryStringParameter("lon", "0");
			params.addQueryStringParameter("lat", "0");
			Log.e("111", "经度　＝　0\n纬度= 0");
		} else {
			params.addQueryStringParameter("lon", locations.getLongitude()
					+ "");
			params.addQueryStringParameter("lat", locations.getLatitude() + "");
			Log.e("111", "经度　＝　" + locations.getLongitude() + "\n纬度"
					+ locations.getLatitude());
		}

		// Page size and page number go as strings, e.g. pageSize=Constants.PAGE_SIZE and
		// currPage=2 on the first load-more.
		params.addQueryStringParameter("pageSize", pagesize + "");
		params.addQueryStringParameter("currPage", currentPage + "");

		mFujinBusiness.getNearbyPerson(Constants.GET_NEARBY_TOWN_PERSON,
				params, mHandler);
	}

	/**
	 * 有搜索条件获取附近人列表
	 * 
	 * @param pagesize
	 *            每页显示数量
	 * @param currentPage
	 *            当前页
	 */
	public void getNearbyPersonSearch(int pagesize, int currentPage) {

		if (!hasNetBeforeCall()) {
			ToastUtil
					.showToast(getResources().getString(R.string.has_no_net));
			if (isLoadMore)
				this.currentPage--;
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}

		// With no stored filters the method returns without sending anything.
		if (conditions == null) {
			return;
		}

		// Unlike the default query, every search shows the loading dialog.
		showLoading("加载中...");

		/* 获取每一个搜索条件,这里只有5个搜索条件，分别是sex,age,height,salary,education */
		String sex = conditions.get("sex");
		String age = conditions.get("age");
		String height = conditions.get("height");
		String education = conditions.get("education");
		String salary = conditions.get("salary");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("nearbytype", "1");
		params.addQueryStringParameter("sex", sex);
		if (!TextUtils.isEmpty(age)) {
			// Open-ended labels leave one bound empty, e.g. "50岁以上" gives minage 51 and maxage "".
			// Any other label must be "min-max岁": "25-30岁" splits on '-' into minage 25 and maxage
			// 30 once the "岁" suffix is stripped.
			if (age.equals("21岁以下")) {
				params.addQueryStringParameter("minage", "");
				params.addQueryStringParameter("maxage", "21");
			} else if (age.equals("50岁以上")) {
				params.addQueryStringParameter("minage", "51");
				params.addQueryStringParameter("maxage", "");

			} else {
				String[] split = age.split("-");
				params.addQueryStringParameter("minage", split[0]);
				params.addQueryStringParameter("maxage",
						split[1].replace("岁", ""));
			}

		}

		if (!TextUtils.isEmpty(height)) {
			// Same scheme as age: "160-170cm" gives minheight 160 and maxheight 170; "200cm以上"
			// gives minheight 201 with an empty maximum.
			if (height.equals("140cm以下")) {
				params.addQueryStringParameter("minheight", "");
				params.addQueryStringParameter("maxheight", "140");
			} else if (height.equals("200cm以上")) {
				params.addQueryStringParameter("minheight", "201");
				params.addQueryStringParameter("maxheight", "");
			} else {
				String[] split = height.split("-");
				params.addQueryStringParameter("minheight", split[0]);
				params.addQueryStringParameter("maxheight",
						split[1].replace("cm", ""));
			}

		}

		if (!TextUtils.isEmpty(education))
			params.addQueryStringParameter("xueli", education);

		if (!TextUtils.isEmpty(salary)) {
			// "5000-8000元" gives minincome 5000 and maxincome 8000; "15000元以上" gives minincome
			// 15001 with an empty maximum.
			if (salary.equals("3000元以下")) {
				params.addQueryStringParameter("minincome", "");
				params.addQueryStringParameter("maxincome", "3000");
			} else if (salary.equals("15000元以上")) {
				params.addQueryStringParameter("minincome", "15001");
				params.addQueryStringParameter("maxincome", "");
			} else {
				String[] split = salary.split("-");
				params.addQueryStringParameter("minincome", split[0]);
				params.addQueryStringParameter("maxincome",
						split[1].replace("元", ""));
			}
		}
        // Searches read the provider's last known location afresh instead of the stored fix, and
        // send it as lastloginlon/lastloginlat, with 0 when none is known.
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (lastKnownLocation == null) {
			params.addQueryStringParameter("lastloginlon", "0");
			params.addQueryStringParameter("lastloginlat", "0");
		} else {
			params.addQueryStringParameter("lastloginlon",
					lastKnownLocation.getLongitude() + "");
			params.addQueryStringParameter("lastloginlat",
					lastKnownLocation.getLatitude() + "");
			Log.e("111", "经度　＝　" + lastKnownLocation.getLongitude() + "\n纬度"
					+ lastKnownLocation.getLatitude());
		}
		params.addQueryStringParameter("pageSize", pagesize + "");
		params.addQueryStringParameter("currPage", currentPage + "");

		mFujinBusiness.getNearbyPerson(Constants.GET_NEARBY_TOWN_PERSON,
				params, mHandler);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_NEARBY_TOWN_PERSON:

			if (result != null) {
				// A result code of 1 means success; any other code shows the server's message and
				// leaves the list as it is.
				if (result.getResult() == 1) {
					// A missing data field parses to null, which takes the no-data branch.
					List<NearbyUser> datas = JSONArray.parseArray(result.getData(),
							NearbyUser.class);
					if (datas != null && datas.size() > 0) {
						// A refresh or new search replaces the list; a load-more appends to it.
						if (!isLoadMore) {
							nearbyUsers.clear();
							nearbyUsers.addAll(datas);
							adapter.notifyDataSetChanged();
						} else {
							nearbyUsers.addAll(datas);
							adapter.notifyDataSetChanged();
						}
					} else {
						// 执行到这里说明没数据
						if (isLoadMore) {
							currentPage--;
							ToastUtil.showToast("没有更多数据了");
						} else {
							ToastUtil.showToast("暂无数据");
							nearbyUsers.clear();
							adapter.notifyDataSetChanged();
						}
					}

				} else {
					ToastUtil.showToast(result.getMessage());
				}

			}

			// Both indicators are stopped on every outcome of this task, including a null result.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();

			break;

		default:
			break;
		}
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		// Failures stop the indicators and keep the list. A failed load-more steps `currentPage`
		// back, so the next pull asks for the same page again.
		if (isLoadMore)
			currentPage--;
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also stops location updates if lis never got its callback; once it has fired, lis is
		// already null and removed.
		EventBus.getDefault().unregister(this);
		if (lis != null)
			locationManager.removeUpdates(lis);
		lis = null;
		 
	}

	/**
	 * Left empty; both request builders check for network themselves before any call.
	 */
	@Override
	protected void reqeustNotNet(int taskId) {
	}

}
