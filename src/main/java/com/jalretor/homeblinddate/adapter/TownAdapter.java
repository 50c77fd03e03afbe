/*
 * Binds each TownInfo to the shared item_province_list row by setting its town name; MyBaseAdapter
 * handles counting, inflating and recycling, and calls convert per row.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.TownInfo;
import com.jalretor.homeblinddate.view.ViewHolder;

import java.util.List;

/**
 * 选择镇的列表，每行一个镇名
 */
public class TownAdapter extends MyBaseAdapter<TownInfo> {

	public TownAdapter(Context context, List<TownInfo> list) {
		super(context, list, R.layout.item_province_list);
	}

	@Override
	protected void convert(ViewHolder holder, TownInfo item, List<TownInfo> list, int position) {
		holder.setText(R.id.tvAreaName, item.getTown_name());
	}
}
