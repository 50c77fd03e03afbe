/*
 * Lists people elsewhere for the "other places" tab of the nearby-people screen, paged and
 * pull-to-refresh driven, and opens a detail screen when a row is tapped. Requests start from
 * initView or the refresh listener and go through FujinBusiness with mHandler; answers come back
 * in reqeustSuccess or reqeustFailure, which fill otherUsers and close the refresh spinners. The
 * shared fields currentPage, isLoadMore and conditions decide which query runs, which page it asks
 * for and whether results replace or extend the list. A one-shot network location listener stores
 * the first fix in locations, which search queries send as coordinates.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * @description:搜附近的人其他地方
 */
public class Fujin_From_Other_Fragment extends BaseFragment implements View.OnClickListener{
	private ListView lvFromOther;
	private MaterialRefreshLayout mrlLayout;
	/**
	 * Backing list handed to NearbyAdapter, so it is mutated in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<NearbyUser> otherUsers=new ArrayList<>();//其他地方的网络请求成功后的数据
	private NearbyAdapter adapter;
	/**
	 * True while a load-more request is in flight: the response is appended instead of replacing
	 * the list, and the page number is rolled back if that request yields nothing or fails.
	 */
	private boolean isLoadMore=false;
	private LocationManager locationManager;//用来判断我所在的位置
	/**
	 * Stays null until onEvent delivers search filters; while null, refreshes use the default
	 * unfiltered query.
	 */
	private Map<String, String> conditions=null;//传递过来的搜索条件
	private FujinBusiness mFujinBusiness;
	/**
	 * Load-more bumps this before sending, and the no-network, failure and empty-result paths undo
	 * it, so after a failed page 3 it is back to 2 and the next load-more asks for 3 again.
	 */
	private int currentPage=1;//这是其他地方用来刷新附近的人的页码
	/**
	 * First fix from lis; only search queries read it, while the default query asks
	 * LocationManager for its last known location itself.
	 */
	private Location locations;
	/**
	 * Only the first default query shows the loading dialog; later refreshes rely on the
	 * pull-to-refresh spinner.
	 */
	private boolean isFirstTime=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_from_other, container,false);
		locationManager=(LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		// lis is set to null only after locations is filled, so this check also keeps a recreated
		// view from registering a null listener.
		if(locations==null){//定位到位置后lis已取消
			// Network provider, at most one update per 10000 ms and only after moving 1000 m; lis
			// removes itself after the first usable fix.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 1000, lis);
		}
		initView(view);
		return view;
	}
	/**
	 * @description:初始化控件
	 * @param view
	 */
	private void initView(View view){
		lvFromOther=(ListView) view.findViewById(R.id.lvFromOther);
		mrlLayout=(MaterialRefreshLayout) view.findViewById(R.id.mrlLayout);
		mrlLayout.setLoadMore(true);//刷新和加载更多
		// The adapter shares otherUsers, so later list changes show up only after
		// notifyDataSetChanged.
		adapter=new NearbyAdapter(getActivity(), otherUsers);
		lvFromOther.setAdapter(adapter);
		
		//设置刷新监听
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				//设置当前为第一页
				currentPage=1;
				isLoadMore=false;
				// Refresh keeps using the last search filters once onEvent has set them, so a pull
				// does not fall back to the unfiltered list.
				if(conditions!=null){
					getOtherPlacePersonSearch(Constants.PAGE_SIZE, currentPage);
				}else{
					getOtherPlacePersonDefault(Constants.PAGE_SIZE, currentPage);
				}
			}
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				isLoadMore=true;
				currentPage++;
				if(conditions!=null){
					getOtherPlacePersonSearch(Constants.PAGE_SIZE, currentPage);
				}else{
					getOtherPlacePersonDefault(Constants.PAGE_SIZE, currentPage);
				}
			}
		});
		
		lvFromOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(),FujinUserDetailActivity.class);
				// The detail screen receives the user id and nickname under the extras "arg1" and
				// "arg2".
				intent.putExtra("arg1", ((NearbyUser)adapter.getItem(position)).getId());
				intent.putExtra("arg2", ((NearbyUser)adapter.getItem(position)).getNickername());
				startActivity(intent);
			}
		});
		mFujinBusiness=new FujinBusiness(getActivity());
		
		//初始化数据,第一次进来的时候
		currentPage=1;
		getOtherPlacePersonDefault(Constants.PAGE_SIZE, currentPage);
	}
	
	/**
	 * EventBus callback; only events whose source is "other" apply, and they store new filters and
	 * reload from page 1 as a replacing request.
	 */
	public void onEvent(MyEvent event){
		if(event.getFrom().equals("other")){
			conditions=event.getConditions();
			currentPage=1;
			isLoadMore=false;
			getOtherPlacePersonSearch(Constants.PAGE_SIZE, currentPage);
		}
	}
	
	/**
	 * 定位监听
	 */
	LocationListener lis=new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Latitude","status");
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			Log.d("Latitude","enable");
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			Log.d("Latitude","disable");
		}
		
		@Override
		public void onLocationChanged(Location location) {
			Log.e("111", "定位回调");
			// A null location falls back to the provider's last known fix; if that is also
			// missing, a toast is shown and the listener stays registered for a later update.
			if(location==null){
				Location lastKnownLocation =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(lastKnownLocation==null){
					ToastUtil.showToast("定位失败");
					Log.e("111", "定位失败");
					return;
				}
				locations=lastKnownLocation;
				Log.e("111", "上一次经度　＝　"+lastKnownLocation.getLongitude()+"\n纬度"+lastKnownLocation.getLatitude());
			}else{
				locations=location;
				Log.e("111", "这一次经度　＝　"+location.getLongitude()+"\n纬度"+location.getLatitude());
			}

			//定位到位置后，取消定位
			locationManager.removeUpdates(lis);
			lis=null;
		}
	};

	/**
	 * @description:其他城市获取附近的人默认无条件的时候
	 * @param pagesize
	 * @param currentPage
	 */
	public void getOtherPlacePersonDefault(int pagesize,int currentPage){
		// Without network, the page bump from load-more is undone and both spinners are closed,
		// since no reply will arrive to close them.
		if(!hasNetBeforeCall()){
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if(isLoadMore){
				this.currentPage--;
			}
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
		}else{
			if(isFirstTime){
				showLoading("加载中...");
			}
			isFirstTime=false;
			RequestParams params=new RequestParams();
			// The value "2" for nearbytype is shared with the search query; both post to the same
			// task id.
			params.addQueryStringParameter("nearbytype", "2");
			// Asks for the opposite sex of the stored user; any other stored value sends no sex
			// filter.
			if(SharePreUtil.getInstance().getUserSex().equals("男")){
				params.addQueryStringParameter("sex", "女");
			}else if(SharePreUtil.getInstance().getUserSex().equals("女")){
				params.addQueryStringParameter("sex", "男");
			}

			Location location =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Missing location is sent as lon and lat "0" instead of leaving the parameters out.
			if(location==null){
				params.addQueryStringParameter("lon", "0");
				params.addQueryStringParameter("lat", "0");
			}else{
				params.addQueryStringParameter("lon", location.getLongitude()+"");
				params.addQueryStringParameter("lat", location.getLatitude()+"");
				Log.e("111", "经度　＝　"+location.getLongitude()+"\n纬度"+location.getLatitude());
			}
			params.addQueryStringParameter("pageSize", pagesize+"");
			params.addQueryStringParameter("currPage", currentPage+"");
			mFujinBusiness.getNearbyPerson(Constants.GET_NEARBY_OTHER_PERSON, params, mHandler);
		}
	}
	
	/**
	 * @description:从搜索界面跳转过来，查询其他地方附近的人
	 * @param pagesize
	 * @param currentPage
	 */
	public void getOtherPlacePersonSearch(int pagesize,int currentPage){
		if(!hasNetBeforeCall()){
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if(isLoadMore){
				this.currentPage--;
			}
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
		}else{
			// With no filters there is nothing to search, so it returns without a request and
			// without closing the refresh spinners.
			if(conditions==null){
				return;
			}
			showLoading("加载中...");
			String sex = conditions.get("sex");
			String age=conditions.get("age");
			String height=conditions.get("height");
			String education=conditions.get("education");
			String salary = conditions.get("salary");
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("nearbytype", "2");
			params.addQueryStringParameter("sex", sex);
			if(!TextUtils.isEmpty(age)){
				if(age.equals("21岁以下")){
					// Open-ended bands send an empty bound, so "21岁以下" means no minimum and a
					// maximum of 21.
					params.addQueryStringParameter("minage", "");
					params.addQueryStringParameter("maxage", "21");
				}else if(age.equals("50岁以上")){
					params.addQueryStringParameter("minage", "51");
					params.addQueryStringParameter("maxage", "");
				}else{
					// A range such as "25-30岁" splits on "-" into "25" and "30岁", and stripping
					// "岁" gives minage 25 and maxage 30.
					String[] ages=age.split("-");
					params.addQueryStringParameter("minage", ages[0]);
					params.addQueryStringParameter("maxage", ages[1].replace("岁", ""));
				}
			}
			
			if(!TextUtils.isEmpty(height)){
				if(height.equals("140cm以下")){
					params.addQueryStringParameter("minheight", "");
					params.addQueryStringParameter("maxheight", "140");
				}else if(height.equals("200cm以上")){
					params.addQueryStringParameter("minheight", "201");
					params.addQueryStringParameter("maxheight","");
				}else{
					// "160-170cm" becomes minheight 160 and maxheight 170 once "cm" is stripped
					// from the upper half.
					String[] heights=height.split("-");
					params.addQueryStringParameter("minheight", heights[0]);
					params.addQueryStringParameter("maxheight", heights[1].replace("cm", ""));
				}
			}
			
			if(!TextUtils.isEmpty(education)){
				params.addQueryStringParameter("xueli", education);
			}
			
			if(!TextUtils.isEmpty(salary)){
				if(salary.equals("3000元以下")){
					params.addQueryStringParameter("minincome", "");
					params.addQueryStringParameter("maxincome", "3000");
				}else if(salary.equals("15000元以上")){
					params.addQueryStringParameter("minincome", "15001");
					params.addQueryStringParameter("maxincome", "");
				}else{
					// "5000-8000元" becomes minincome 5000 and maxincome 8000 after removing "元".
					String[] salarys=salary.split("-");
					params.addQueryStringParameter("minincome", salarys[0]);
					params.addQueryStringParameter("maxincome", salarys[1].replace("元", ""));
				}
			}
			
			// Uses the fix stored by lis; before it arrives, both coordinates are sent as "0".
			if(locations==null){
				params.addQueryStringParameter("lon", "0");
				params.addQueryStringParameter("lat", "0");
			}else{
				params.addQueryStringParameter("lon", locations.getLongitude()+"");
				params.addQueryStringParameter("lat", locations.getLatitude()+"");
				Log.e("111", "经度　＝　"+locations.getLongitude()+"\n纬度"+locations.getLatitude());
			}
			params.addQueryStringParameter("pageSize", pagesize+"");
			params.addQueryStringParameter("currPage", currentPage+"");
			mFujinBusiness.getNearbyPerson(Constants.GET_NEARBY_OTHER_PERSON, params, mHandler);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_NEARBY_OTHER_PERSON://附近的人(搜索，很简单我们有一个默认的，不告诉我们就是无条件的)
			if (result != null) {
				if (result.getResult() == 1) {
					List<NearbyUser> list=JSONArray.parseArray(result.getData(), NearbyUser.class);
						// A non-empty page replaces the list on refresh and is appended on
						// load-more.
						if(list!=null&&list.size()>0){
							if(!isLoadMore){
								otherUsers.clear();
								otherUsers.addAll(list);
								adapter.notifyDataSetChanged();
							}else{
								otherUsers.addAll(list);
								adapter.notifyDataSetChanged();
							}
						}else{
							// An empty load-more page undoes the page bump so the same page is
							// asked for next time; an empty refresh clears the list.
							if(isLoadMore){
								currentPage--;
								ToastUtil.showToast("没有更多数据了");
							}else{
								ToastUtil.showToast("暂无数据");
								otherUsers.clear();
								adapter.notifyDataSetChanged();
							}
						}
				} else {
					// A server-side error shows the server's message and leaves the current list
					// untouched.
					ToastUtil.showToast(result.getMessage());
				}
			}
			// The spinners are closed even when result is null, so the layout never stays stuck
			// refreshing.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;
		}
	}
	
	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		// Only load-more changes the page number, so only load-more has one to undo.
		if(isLoadMore){//加载更多失败，页码退回
			currentPage--;
		}
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}
	
	@Override
	protected void reqeustNotNet(int taskId) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this fragment from EventBus so onEvent is no longer called after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		// lis is null once a fix was received and it has already removed itself; otherwise
		// location updates are still pending and are stopped here.
		if(lis!=null){
			locationManager.removeUpdates(lis);
		}
	}
	
}
