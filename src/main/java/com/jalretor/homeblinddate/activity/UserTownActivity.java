/*
 * Shows a list of towns passed in the intent extra arg1, sorted by the first letter of each name's
 * pinyin, and completes an area selection. arg2 holds the choices made so far as a map; tapping a
 * town adds it under the key "town", broadcasts the whole map with action user_check_area, then
 * calls ActivityManager.clearList. If either extra is missing or empty, only a failure toast is
 * shown and the list is never set up.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.TownAdapter;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.TownInfo;
import com.jalretor.homeblinddate.utils.CharacterParser;
import com.jalretor.homeblinddate.utils.PinyinComparator;
import com.jalretor.homeblinddate.utils.ToastUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserTownActivity extends BaseActivity {
	private List<TownInfo> towns;
	private Map<String, String> selected;
	private ListView lvProvince;
	private TownAdapter adapter;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_province_activity);
		// Added to ActivityManager's list, which is cleared after a town is picked.
		ActivityManager.addActivityToList(this);
		towns = (List<TownInfo>) getIntent().getSerializableExtra("arg1");
		if (null == towns || towns.size() < 1) {
			ToastUtil.showToast("加载失败");
		} else {
			selected = (Map<String, String>) getIntent()
					.getSerializableExtra("arg2");
			if (selected == null || selected.size() < 1) {
				ToastUtil.showToast("加载失败");
			} else {
				setTitle("选择镇");
				characterParser = CharacterParser.getInstance();
				pinyinComparator = new PinyinComparator();
				// filledData runs first so every town carries its name_letter before
				// PinyinComparator orders the list.
				filledData(towns);
				Collections.sort(towns, pinyinComparator);
				initViews();
			}
		}
	}

	private void initViews() {
		lvProvince = (ListView) findViewById(R.id.lvProvince);
		adapter = new TownAdapter(mContext, towns);
		lvProvince.setAdapter(adapter);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TownInfo town = adapter.getItem(position);
				// Writes into the same map that came from the intent, so the town is added next to
				// the keys chosen on earlier screens.
				selected.put("town", town.getTown_name());
				Intent intent = new Intent("user_check_area");
				intent.putExtra("arg1", (Serializable) selected);
				sendBroadcast(intent);
				ActivityManager.clearList();
			}
		});
	}

	/**
	 * 为列表数据设置排序用的首字母
	 */
	private void filledData(List<TownInfo> towns) {
		if (towns == null || towns.size() == 0) {
			return;
		}
		for (int i = 0; i < towns.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(towns.get(i)
					.getTown_name());
			// Example: a name whose pinyin starts with "z" gets "Z", while one starting with a
			// digit fails the letter check and gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				towns.get(i).setName_letter(sortString.toUpperCase());
			} else {
				towns.get(i).setName_letter("#");
			}
		}
	}

	@Override
	protected void clickBack() {
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustNotNet(int what) {
	}
}
