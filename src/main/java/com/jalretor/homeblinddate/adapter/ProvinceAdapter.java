/*
 * Binds each ProvinceInfo to the shared item_province_list row by setting its province name;
 * MyBaseAdapter inflates and recycles the rows and calls convert for each position.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.ProvinceInfo;
import com.jalretor.homeblinddate.view.ViewHolder;

import java.util.List;

/**
 * 选择省的列表，每行一个省名
 */
public class ProvinceAdapter extends MyBaseAdapter<ProvinceInfo> {

	public ProvinceAdapter(Context context, List<ProvinceInfo> list) {
		super(context, list, R.layout.item_province_list);
	}

	@Override
	protected void convert(ViewHolder holder, ProvinceInfo item, List<ProvinceInfo> list, int position) {
		holder.setText(R.id.tvAreaName, item.getProvince_name());
	}
}
