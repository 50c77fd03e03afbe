/*
 * Lists bride-price packets received, one row per ZhaoQinUserEntity, showing avatar, nickname and
 * the packet amount. Depending on yuyuestatus, the row shows either a pending or not-won label or
 * the user's own amounts. Tapping the label opens MineZhaoqinBangActivity with the row's zhaoqinid
 * for every status except 1. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.jalretor.homeblinddate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.MineZhaoqinBangActivity;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReceivedCailiListAdapter extends BaseAdapter {

	private Context mContext;

	private List<ZhaoQinUserEntity> mListData;

	public void setDataEntity(ArrayList<ZhaoQinUserEntity> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<ZhaoQinUserEntity>();
		}
		return;
	}

	private PictureLoader pictureLoader;

	@SuppressLint("SimpleDateFormat")
	public ReceivedCailiListAdapter(Context context, List<ZhaoQinUserEntity> data) {
		mContext = context;
		mListData = data;
		pictureLoader = new PictureLoader(R.drawable.avatar);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_received_caili_list, null);
			holder.civUserHead = (CircleImageView) convertView.findViewById(R.id.civUserHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvCailiAmount = (TextView) convertView.findViewById(R.id.tvCailiAmount);
			holder.tvMyAmount = (TextView) convertView.findViewById(R.id.tvMyAmount);
			holder.tvMyReceiveAmount = (TextView) convertView.findViewById(R.id.tvMyReceiveAmount);
			holder.tvSeeOther = (TextView) convertView.findViewById(R.id.tvSeeOther);
			holder.llMyAmount = (LinearLayout) convertView.findViewById(R.id.llMyAmount);
			holder.llMyReceiveAmount = (LinearLayout) convertView.findViewById(R.id.llMyReceiveAmount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ZhaoQinUserEntity user = (ZhaoQinUserEntity) getItem(position);
		// Absolute http URLs load directly, and other paths get the image host prefixed. Empty
		// means the default avatar, which also replaces the picture left on a recycled row.
		if (!TextUtils.isEmpty(user.getHeadimage())) {
			if(user.getHeadimage().startsWith("http")){
				pictureLoader.displayImage(user.getHeadimage(), holder.civUserHead);
			} else {
				pictureLoader.displayImage("http://image.example:9001" + user.getHeadimage(), holder.civUserHead);
			}
		} else {
			holder.civUserHead.setImageResource(R.drawable.avatar);
		}
		holder.tvNickName.setText(user.getNickername());
		holder.tvCailiAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(user.getMoney())));

		// Statuses 1 and 2 hide both amount blocks with INVISIBLE, keeping their space. Any other
		// value shows them and fills in allmoney and usergetmoney. Each label holds "\n", so it
		// takes two lines.
		if(user.getYuyuestatus()==1){ // 未开奖
			holder.tvSeeOther.setText("未\n放榜");
			holder.llMyAmount.setVisibility(View.INVISIBLE);
			holder.llMyReceiveAmount.setVisibility(View.INVISIBLE);
		}else if(user.getYuyuestatus()==2){ // 未中奖
			holder.tvSeeOther.setText("未\n中奖");
			holder.llMyAmount.setVisibility(View.INVISIBLE);
			holder.llMyReceiveAmount.setVisibility(View.INVISIBLE);
		}else{
			holder.tvSeeOther.setText("他人\n手气");
			holder.llMyAmount.setVisibility(View.VISIBLE);
			holder.llMyReceiveAmount.setVisibility(View.VISIBLE);
			// The two amount texts are only written on this branch; in statuses 1 and 2 they keep
			// older text but stay hidden.
			holder.tvMyAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(user.getAllmoney())));
			holder.tvMyReceiveAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(user.getUsergetmoney())));
		}
		
		holder.tvSeeOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Status 1 ignores the tap, while status 2 and any other status open the board for
				// this row's zhaoqinid.
				if(user.getYuyuestatus()!=1){
					Intent intent = new Intent(mContext, MineZhaoqinBangActivity.class);
					intent.putExtra("arg1", ((ZhaoQinUserEntity)getItem(position)).getZhaoqinid());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView civUserHead;
		public TextView tvNickName;
		public TextView tvCailiAmount;
		public TextView tvMyAmount;
		public TextView tvMyReceiveAmount;
		/**
		 * Though private, these fields are still reachable from the enclosing adapter because
		 * nested class members are visible to their outer class.
		 */
		private LinearLayout llMyAmount;
		private LinearLayout llMyReceiveAmount;
		public TextView tvSeeOther; // 他人\n手气
	}

}
