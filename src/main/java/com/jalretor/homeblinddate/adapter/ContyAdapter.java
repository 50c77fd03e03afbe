/*
 * Binds each ContryInfo to the shared item_province_list row by setting its county name;
 * MyBaseAdapter handles counting, inflating and recycling, and calls convert per row.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.ContryInfo;
import com.jalretor.homeblinddate.view.ViewHolder;

import java.util.List;

/**
 * 选择县的列表，每行一个县名
 */
public class ContyAdapter extends MyBaseAdapter<ContryInfo> {

	public ContyAdapter(Context context, List<ContryInfo> list) {
		super(context, list, R.layout.item_province_list);
	}

	@Override
	protected void convert(ViewHolder holder, ContryInfo item, List<ContryInfo> list, int position) {
		holder.setText(R.id.tvAreaName, item.getCounty_name());
	}
}
