/*
 * Binds a list of ZhaoQinUserEntity records to list rows, one row per record in list order.
 * Inflated row views are reused through a ViewHolder kept in each row's tag. Each row shows an
 * avatar, a nickname and the formatted total amount, and only the first row shows the extra
 * tvZhuangYuan view.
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
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ZhaoqinbangListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ZhaoQinUserEntity> mListData;
	private PictureLoader pictureLoader;

	/**
	 * A null list is replaced with an empty one so getCount still works. This method does not call
	 * notifyDataSetChanged, so the caller has to refresh the list view itself.
	 */
	public void setDataEntity(ArrayList< ZhaoQinUserEntity> list) {
		if (list != null) {
			this.mListData = list;
		} else {
			this.mListData = new ArrayList<ZhaoQinUserEntity>();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public ZhaoqinbangListAdapter(Context context,List<ZhaoQinUserEntity> data) {
		this.mContext = context;
		this.mListData = data;
		// The loader gets the same default avatar drawable that getView sets directly when a
		// record has no head image.
		pictureLoader = new PictureLoader(R.drawable.avatar);
	}
	
	@Override
	public int getCount() {
		return this.mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot rather than the record
		// when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh row inflates the layout and looks up its children. A recycled row gets its
		// holder back from the tag, which is why the tag is set before returning.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zhaoqin_bang_list, null);
			
			holder.civUserHead = (CircleImageView) convertView.findViewById(R.id.civUserHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvMyAmount = (TextView) convertView.findViewById(R.id.tvMyAmount);
			holder.tvZhuangYuan = (TextView) convertView.findViewById(R.id.tvZhuangYuan);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZhaoQinUserEntity item = (ZhaoQinUserEntity) getItem(position);
		
		// A value starting with "http" (which also covers "https") is passed to the loader as is.
		// Any other non-empty value is treated as a path and prefixed with the image host, so
		// "/u/1.jpg" becomes host plus "/u/1.jpg".
		if (!TextUtils.isEmpty(item.getHeadimage())) {
			if(item.getHeadimage().startsWith("http")){
				pictureLoader.displayImage(item.getHeadimage(), holder.civUserHead);
			}else{
				pictureLoader.displayImage("http://image.matchmaker.example:9001" + item.getHeadimage(), holder.civUserHead);
			}
		}else{
			// The default avatar must be set explicitly, because a recycled row would otherwise
			// keep the previous record's picture.
			holder.civUserHead.setImageResource(R.drawable.avatar);
		}
		holder.tvNickName.setText(item.getNickername());
		// The total is turned into a string and passed through NumberFormatUtil.numPoint2 before
		// display.
		holder.tvMyAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(item.getAllmoney())));
		// Only position 0 shows the badge. The else branch is needed because a recycled row keeps
		// whatever visibility it had before.
		if(position == 0){
			holder.tvZhuangYuan.setVisibility(View.VISIBLE);
		}else{
			holder.tvZhuangYuan.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView civUserHead;// 头像
		public TextView tvNickName;// 昵称
		public TextView tvMyAmount;// 我的金额
		public TextView tvZhuangYuan;// 状元
	}
}
