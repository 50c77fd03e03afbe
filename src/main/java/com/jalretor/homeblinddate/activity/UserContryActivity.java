/*
 * Shows a county list for one step of an area picker. It takes the counties and a map of earlier
 * picks from the intent, tags each county with an uppercase initial from its pinyin spelling,
 * sorts them with PinyinComparator and lists them. Tapping a county stores its name under "contry"
 * in the shared map and asks the server for that county's towns. When the reply has no towns, the
 * picking ends: a "user_check_area" broadcast carries the map, and ActivityManager.clearList
 * closes the tracked activities. Otherwise the towns and the map go on to UserTownActivity.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.ContyAdapter;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ContryInfo;
import com.jalretor.homeblinddate.bean.ListData;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.TownInfo;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.CharacterParser;
import com.jalretor.homeblinddate.utils.PinyinComparator;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserContryActivity extends BaseActivity {

	private ListView lvProvince;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private List<ContryInfo> contrys;
	private ContyAdapter adapter;
	/**
	 * Picks made so far, passed in as "arg2" by the previous step; this activity adds the county,
	 * then passes the same map on or broadcasts it.
	 */
	private Map<String, String> selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_province_activity);
		// Registering here lets ActivityManager.clearList close this screen together with the rest
		// of the picker chain.
		ActivityManager.addActivityToList(this);

		// Both extras are required; if either is missing or empty, a failure toast shows and
		// onCreate returns before the title, sort and list view are set up.
		contrys = (List<ContryInfo>) getIntent().getSerializableExtra("arg1");
		if (contrys == null || contrys.size() < 1) {
			ToastUtil.showToast("加载失败");
			return;
		}
		selected = (Map<String, String>) getIntent().getSerializableExtra("arg2");
		if (selected == null || selected.size() < 1) {
			ToastUtil.showToast("加载失败");
			return;
		}

		setTitle("选择县");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// filledData runs before the sort, so every item already carries its name letter when
		// PinyinComparator compares them.
		filledData(contrys);
		Collections.sort(contrys, pinyinComparator);

		initViews();
	}

	private void initViews() {
		lvProvince = (ListView) findViewById(R.id.lvProvince);
		adapter = new ContyAdapter(mContext, contrys);
		lvProvince.setAdapter(adapter);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the sorted list the adapter was built from, so the item
				// matches the row that was tapped.
				ContryInfo contryInfo = adapter.getItem(position);
				selected.put("contry", contryInfo.getCounty_name());
				// go on to the county's towns (the pick used to end here, leaving getTowns unused)
				getTowns(contryInfo.getCounty_id());
			}
		});
	}

	/**
	 * Shows a loading indicator and requests area level type "4" under the given county id; the
	 * reply comes back through mHandler to reqeustSuccess as Constants.GET_AREA_INFO.
	 */
	private void getTowns(String parentID) {
		showLoading("加载中...");
		RequestParams params = new RequestParams("utf-8");
		params.addQueryStringParameter("type", "4");
		params.addQueryStringParameter("parentId", parentID);
		new UserBusiness(mContext).queryArea(Constants.GET_AREA_INFO, params, mHandler);
	}

	/**
	 * Example: a county whose pinyin spelling starts with "s" gets "S", and one whose spelling
	 * starts with a digit or another non-letter gets "#". A null or empty list returns at once.
	 */
	private void filledData(List<ContryInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			String pinyin = characterParser.getSelling(list.get(i).getCounty_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				list.get(i).setName_letter(sortString.toUpperCase());
			} else {
				list.get(i).setName_letter("#");
			}
		}
	}

	@Override
	protected void clickBack() {
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
		case Constants.GET_AREA_INFO:
			// A null result or empty data leaves the screen as it is; nothing is broadcast or
			// started.
			if (result == null || TextUtils.isEmpty(result.getData())) {
				break;
			}
			ListData listData = JSON.parseObject(result.getData(), ListData.class);
			if (!TextUtils.isEmpty(result.getData())) {
				List<TownInfo> datas = JSONArray.parseArray(listData.getList(), TownInfo.class);
				// No towns below the county means the county is the last level, so the picks are
				// broadcast and every tracked picker activity is closed.
				if (datas == null || datas.size() <= 0) {
					Intent intent = new Intent("user_check_area");
					intent.putExtra("arg1", (Serializable) selected);
					sendBroadcast(intent);
					ActivityManager.clearList();
					break;
				}
				// Otherwise the town list and the same selected map go to the next level as "arg1"
				// and "arg2".
				Intent intent = new Intent(UserContryActivity.this, UserTownActivity.class);
				intent.putExtra("arg1", (Serializable) datas);
				intent.putExtra("arg2", (Serializable) selected);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustNotNet(int what) {
	}

}
