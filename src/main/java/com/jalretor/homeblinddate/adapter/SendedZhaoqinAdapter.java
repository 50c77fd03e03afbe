/*
 * Shows ZhaoQinEntity records in item_sended_zhaoqin_list rows, each with its open time, total
 * money and a status label. Rows are recycled through a ViewHolder stored in the view tag, and
 * getView rewrites the fields and listener on every call. The status label also acts as a button.
 * It opens MineZhaoqinBangActivity with the entry's id, but only when the status is 2.
 */
package com.jalretor.homeblinddate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.MineZhaoqinBangActivity;
import com.jalretor.homeblinddate.bean.ZhaoQinEntity;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 发起的招亲列表的适配器
 */
@SuppressLint("SimpleDateFormat")
public class SendedZhaoqinAdapter extends BaseAdapter {
	private Context mContext;
	private List<ZhaoQinEntity> mListData;
	/**
	 * Formats open time as year-month-day with 24-hour hours, minutes and seconds.
	 */
	private SimpleDateFormat dateFormat;

	// 给数组赋值的方法，接收的参数类型即为需要设到数组中的对象的类型。
	public void setDataEntity(ArrayList<ZhaoQinEntity> list) {
		// A null argument leaves an empty list, so getCount returns 0.
		if (list != null)
			mListData = list;
		else
			mListData = new ArrayList<ZhaoQinEntity>();
	}

	public SendedZhaoqinAdapter(Context context, List<ZhaoQinEntity> data) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and view lookup happen only for new rows; reused rows return their holder from
		// getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sended_zhaoqin_list, null);

			holder.tvOpenTime = (TextView) convertView
					.findViewById(R.id.tvOpenTime);
			holder.tvAllMoney = (TextView) convertView
					.findViewById(R.id.tvAllMoney);
			holder.tvZhaoqinBang = (TextView) convertView
					.findViewById(R.id.tvZhaoqinBang);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ZhaoQinEntity user = (ZhaoQinEntity) getItem(position);
		holder.tvOpenTime.setText(dateFormat.format(user.getOpentime()));
		holder.tvAllMoney.setText(NumberFormatUtil.numPoint2(String
				.valueOf(user.getMoney())));
		// Statuses 1 to 4 set fixed labels, and only status 2's label ends in ">>". A status of 0
		// or any other value sets no text.
		switch (user.getStatus()) {
		case 1:
			holder.tvZhaoqinBang.setText("正在招亲");
			break;
		case 2:
			holder.tvZhaoqinBang.setText("查看招亲榜>>");
			break;
		case 3:
			holder.tvZhaoqinBang.setText("没人预约，招亲失败");
			break;
		case 4:
			holder.tvZhaoqinBang.setText("招亲失败，支付失败");
			break;
		}
		// The listener is set on every bind and checks the bound entry's status when tapped, so
		// rows with any status other than 2 ignore clicks.
		holder.tvZhaoqinBang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getStatus() == 2) {
					Intent intent = new Intent(mContext,
							MineZhaoqinBangActivity.class);
					// Only the id is passed, read again through getItem at click time.
					intent.putExtra("arg1",
							((ZhaoQinEntity) getItem(position)).getId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	// view载体
	public static class ViewHolder {
		// 发起招亲时间
		public TextView tvOpenTime;
		// 总金额
		public TextView tvAllMoney;
		// 招亲榜
		public TextView tvZhaoqinBang;
	}

}
