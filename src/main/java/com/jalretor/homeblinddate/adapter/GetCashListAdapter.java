/*
 * Shows a withdrawal bill list in a ListView, one row per BillEntity, with the amount plus a yuan
 * suffix, the formatted creation time, the description and a result line. getView reuses recycled
 * rows through a ViewHolder kept as the row's tag, so the four TextViews are looked up only when a
 * row is first inflated. The constructor stores the list as passed, while setDataEntity swaps in a
 * new list and turns null into an empty one.
 */
package com.jalretor.homeblinddate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.BillEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GetCashListAdapter extends BaseAdapter {

	private Context mContext;

	private List<BillEntity> mListData;

	/**
	 * Swaps the backing list by reference, without copying it, and turns null into an empty list
	 * so getCount returns 0.
	 */
	public void setDataEntity(ArrayList<BillEntity> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<BillEntity>();
		}
		return;
	}

	/**
	 * One formatter per adapter, built in the constructor and shared by every row.
	 */
	private SimpleDateFormat dateFormat;

	@SuppressLint("SimpleDateFormat")
	public GetCashListAdapter(Context context, List<BillEntity> data) {
		mContext = context;
		mListData = data;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id names a slot in the current list rather than a
		// particular bill.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent gives a detached row; the ListView attaches it after
			// getView returns it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_get_cash_list, null);
			holder.tvBillAmount = (TextView) convertView.findViewById(R.id.tvBillAmount);
			holder.tvBillTime = (TextView) convertView.findViewById(R.id.tvBillTime);
			holder.tvBillOdesc = (TextView) convertView.findViewById(R.id.tvBillOdesc);
			holder.tvBillStatus = (TextView) convertView.findViewById(R.id.tvBillStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillEntity billEntity = (BillEntity) getItem(position);
		// An empty amount clears the text, so a recycled row shows no previous amount.
		if (!TextUtils.isEmpty(billEntity.getAmount())) {
			holder.tvBillAmount.setText(billEntity.getAmount() + "元");
		} else {
			holder.tvBillAmount.setText("");
		}
		// The creation date becomes a Long and is formatted as epoch milliseconds with the
		// yyyy-MM-dd HH:mm:ss pattern.
		holder.tvBillTime.setText(dateFormat.format(Long.valueOf(billEntity.getCreatedate())));
		holder.tvBillOdesc.setText(billEntity.getOdesc());
		if (!TextUtils.isEmpty(billEntity.getOstatus())) {
			// SUCCESS and SUCCESS_WAIT both show success; any other non-empty status shows
			// failure, and an empty one clears the text.
			if(billEntity.getOstatus().equals("SUCCESS")){
				holder.tvBillStatus.setText("提现结果：成功");
			}else if(billEntity.getOstatus().equals("SUCCESS_WAIT")){
				holder.tvBillStatus.setText("提现结果：成功");
			}else {
				holder.tvBillStatus.setText("提现结果：失败");
			}
		} else {
			holder.tvBillStatus.setText("");
		}
		return convertView;
	}

	/**
	 * Holds the four row views so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		public TextView tvBillAmount;
		public TextView tvBillTime;
		public TextView tvBillOdesc;
		public TextView tvBillStatus;
	}

}
