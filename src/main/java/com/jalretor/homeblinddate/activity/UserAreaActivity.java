/*
 * Second step of an area picker. It receives a list of cities in "arg1" and the selection map
 * built so far in "arg2", gives each city its pinyin initial, sorts the list and shows it. Tapping
 * a city stores its name under "area" and queries its sub-areas. The reply is handled in
 * reqeustSuccess: if sub-areas exist, it opens UserContryActivity with them and the map. Otherwise
 * it broadcasts "user_check_area" with the map and calls ActivityManager.clearList.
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
import com.jalretor.homeblinddate.adapter.AreaAdapter;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.AreaInfo;
import com.jalretor.homeblinddate.bean.ContryInfo;
import com.jalretor.homeblinddate.bean.ListData;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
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

/**
 * 地区
 */
public class UserAreaActivity extends BaseActivity {
	private ListView lvProvince;
	private List<AreaInfo> areas;
	private AreaAdapter adapter; 
	/**
	 * Selection map passed between the picker screens; this screen adds or overwrites the "area"
	 * key before passing the map on.
	 */
	private Map<String, String> selected;
	
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_province_activity);	
		ActivityManager.addActivityToList(this);
		areas = (List<AreaInfo>) getIntent().getSerializableExtra("arg1");
		// If either extra is missing or empty, onCreate returns before the list is built, so the
		// screen shows only the toast.
		if (null == areas || areas.size() < 1) {
			ToastUtil.showToast("加载失败");
			return;
		}
		selected = (Map<String, String>) getIntent().getSerializableExtra("arg2");
		if (null == selected || selected.size() < 1) {
			ToastUtil.showToast("加载失败");
			return;
		}
		setTitle("选择市");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		filledData(areas);
		// Letters are filled in before sorting, and the list is sorted in place before the adapter
		// is created, so adapter positions match the sorted order.
		Collections.sort(areas, pinyinComparator);
		initViews();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		this.lvProvince = (ListView) this.findViewById(R.id.lvProvince);
		
		adapter = new AreaAdapter(mContext,areas);
		lvProvince.setAdapter(adapter);
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AreaInfo areaInfo = adapter.getItem(position);
				// Overwrites any earlier "area" value, so returning and choosing another city
				// replaces the previous choice.
				selected.put("area", areaInfo.getCity_name());
				getContrys(areaInfo.getCity_id());
			}
		});
	}

	private void getContrys(String parentID) {
		showLoading("加载中...");
		
		RequestParams params = new RequestParams("utf-8");
		// The sub-area query uses type "3" with the tapped city's ID as parentId.
		params.addQueryStringParameter("type", "3");
		params.addQueryStringParameter("parentId", parentID);
		new UserBusiness(mContext).queryArea(Constants.GET_AREA_INFO, params, mHandler);
	}
	
	/**
	 * 为列表数据填充拼音首字母
	 * 
	 * @param list
	 */
	private void filledData(List<AreaInfo> list) {
		if (null == list || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getCity_name());
			// Takes the first letter of the pinyin and upper-cases it; for example, "beijing"
			// gives "B", and any first character outside A–Z gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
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
	
	/**
	 *请求成功
	 */
	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
		case Constants.GET_AREA_INFO:
			// A null result or empty data ends the handling with no navigation and no broadcast.
			if (null == result || TextUtils.isEmpty(result.getData())) {
				return;
			}
			// The data is an object whose list field holds a JSON array of ContryInfo entries.
			ListData listData = JSON.parseObject(result.getData(), ListData.class);
			if (!TextUtils.isEmpty(result.getData())) {
				List<ContryInfo> datas = JSONArray.parseArray(
						listData.getList(), ContryInfo.class);
				if (null != datas && datas.size() > 0) {
					Intent intent = new Intent(UserAreaActivity.this,UserContryActivity.class);
					intent.putExtra("arg1", (Serializable)datas);
					intent.putExtra("arg2", (Serializable)selected);
					startActivity(intent);
				} else {
					// No sub-areas means the selection is complete, so the finished map is
					// broadcast instead of opening another picker screen.
					Intent intent = new Intent("user_check_area");
					intent.putExtra("arg1", (Serializable)selected);
					sendBroadcast(intent);
					ActivityManager.clearList();
				}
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
