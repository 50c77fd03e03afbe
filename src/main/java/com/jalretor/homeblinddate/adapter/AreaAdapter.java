/*
 * Binds each AreaInfo to the item_province_list row that all four place adapters share;
 * MyBaseAdapter inflates and recycles rows and calls convert for each one.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.AreaInfo;
import com.jalretor.homeblinddate.view.ViewHolder;

import java.util.List;

/**
 * 选择市的列表，每行一个市名
 */
public class AreaAdapter extends MyBaseAdapter<AreaInfo> {

	public AreaAdapter(Context context, List<AreaInfo> list) {
		super(context, list, R.layout.item_province_list);
	}

	@Override
	protected void convert(ViewHolder holder, AreaInfo item, List<AreaInfo> list, int position) {
		holder.setText(R.id.tvAreaName, item.getCity_name());
	}
}
