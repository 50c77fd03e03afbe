/*
 * Shows the options for one search condition, chosen by the "from" extra: age, height, education
 * or salary. Tapping a row returns its text, together with the same "from" value, under result
 * code 1001 and closes the screen. For any other "from" value, onCreate returns before the list is
 * set up, so no options appear.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;

import java.util.Arrays;
import java.util.List;

/**
 *	选择搜索条件
 *
 */
public class FujinSearchItemActivity extends BaseActivity {
	private ListView lvSearchCondition;
	private List<String> list;
	/**
	 * Sent back unchanged with the result so that the caller can tell which condition the chosen
	 * text belongs to.
	 */
	private String from;
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_search_condition_activity);
		from = getIntent().getStringExtra("from");
		if (from.equals("age")) {
			setTitle("选择年龄");
			list = Arrays.asList(getResources().getStringArray(
					R.array.array_saerch_age));
		} else if (from.equals("height")) {
			setTitle("选择身高");
			list = Arrays.asList(getResources().getStringArray(
					R.array.array_saerch_height));
		} else if (from.equals("education")) {
			setTitle("选择学历");
			list = Arrays.asList(getResources().getStringArray(
					R.array.array_education));
		} else if (from.equals("salary")) {
			setTitle("选择月收入");
			list = Arrays.asList(getResources().getStringArray(
					R.array.array_salary));
		}else{
			return;
		}

		initViews();
	}

	private void initViews() {
		lvSearchCondition = (ListView) findViewById(R.id.lvSearchCondition);
		lvSearchCondition.setAdapter(new ArrayAdapter<String>(mContext,
				R.layout.view_search_condition_item, list));
		lvSearchCondition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("from", from);
				// arg2 is the tapped position, which indexes the same list given to the adapter,
				// so the returned text matches the tapped row.
				intent.putExtra("text", list.get(arg2));
				// The result uses code 1001 instead of RESULT_OK, so callers have to check for
				// 1001.
				setResult(1001, intent);
				finish();
			}
		});
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustNotNet(int taskId) {

	}

	@Override
	protected void clickBack() {

	}

}
