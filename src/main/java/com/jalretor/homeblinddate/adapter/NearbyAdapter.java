/*
 * Lists nearby users, one row per NearbyUser, with nickname, a location line, a profile summary,
 * distance, avatar and red-packet or contact buttons. Unlike the hongbao list, the buttons start
 * activities directly through the stored Context, passing the user or the user's id as the "arg1"
 * extra. Rows are recycled through a ViewHolder kept as the view tag. Every view's visibility is
 * set on each bind, so a reused row never keeps the previous user's state.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinContactActivity;
import com.jalretor.homeblinddate.activity.FujinSendHongbaoActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.DistanceUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {

	private Context mContext;

	private List<NearbyUser> mListData;

	public void setDataEntity(ArrayList<NearbyUser> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<NearbyUser>();
		}
		return;
	}

	private PictureLoader pictureLoader;

	public NearbyAdapter(Context context, List<NearbyUser> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fujin_person_list, null);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
			holder.tvCondition = (TextView) convertView.findViewById(R.id.tvCondition);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvSendHongbao = (TextView) convertView.findViewById(R.id.tvSendHongbao);
			holder.tvContinueSend = (TextView) convertView.findViewById(R.id.tvContinueSend);
			holder.tvContact = (TextView) convertView.findViewById(R.id.tvContact);
			holder.civUserHead = (CircleImageView) convertView.findViewById(R.id.civUserHead);
			holder.llAlreadySend = (LinearLayout) convertView.findViewById(R.id.llAlreadySend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NearbyUser user = (NearbyUser) getItem(position);
		holder.tvNickName.setText(user.getNickername());
		// Builds the location from the county outward, adding city and then province in front with
		// "." between them. Province P, city C and county X give "P.C.X".
		String location = "";
		if (!TextUtils.isEmpty(user.getCounty_name())){
			location = user.getCounty_name();
		}
		if (!TextUtils.isEmpty(user.getCity_name())){
			location = user.getCity_name() + "." + location;
		}
		if (!TextUtils.isEmpty(user.getProvince_name())){
			location = user.getProvince_name() + "." + location;
		}
		holder.tvPosition.setText(location);
		// Same slash-joined summary as the red-packet list: age, height, education, then an income
		// range, with one trailing slash trimmed.
		String content = "";
		if (user.getBirthday() != 0) {
			try {
				content += DateTools.getAge(user.getBirthday()) + "岁/";
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("111", "生日格式错误");
			}
		}
		if (user.getHeight() != 0) {
			content += user.getHeight() + "cm/";
		}
		if (!TextUtils.isEmpty(user.getXueli())) {
			content += user.getXueli() + "/";
		}
		if (user.getMinincome()!=0||user.getMaxincome() != 0) {
			content += user.getMinincome() + "-" + user.getMaxincome() + "元";
		}
		if(content.endsWith("/")){
			content = content.substring(0, content.length() - 1);
		}
		holder.tvCondition.setText(content);
		// Only a positive distance is shown, formatted by DistanceUtil from its string form. Zero
		// or less hides the view with INVISIBLE, so the row layout keeps its space.
		if (user.getDistance() > 0.0) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(DistanceUtil.getDistance(user.getDistance() + ""));
		} else {
			holder.tvDistance.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(user.getHeadimage())) {
			if(user.getHeadimage().startsWith("http")){
				pictureLoader.displayImage(user.getHeadimage(), holder.civUserHead);
			} else {
				pictureLoader.displayImage("http://image.example:9001" + user.getHeadimage(), holder.civUserHead);
			}
		} else {
			holder.civUserHead.setImageResource(R.drawable.avatar);
		}
		
		// A value of 0 shows the send button. Any other value shows the already-sent block with
		// its continue and contact buttons instead, and GONE frees the hidden view's space.
		if(user.getHassendredpacket()==0){
			holder.tvSendHongbao.setVisibility(View.VISIBLE);
			holder.llAlreadySend.setVisibility(View.GONE);
		} else {
			holder.tvSendHongbao.setVisibility(View.GONE);
			holder.llAlreadySend.setVisibility(View.VISIBLE);
		}
		// Uses the user captured at bind time. If can_see_contact is 0 it only shows a toast;
		// otherwise it opens the contact screen with the user id.
		holder.tvContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(user.getCan_see_contact()==0){
					ToastUtil.showToast("您发送的红包对方还未接收，您还不能查看对方的联系方式");
				}else{
					Intent intent = new Intent(mContext, FujinContactActivity.class);
					intent.putExtra("arg1", user.getId());
					mContext.startActivity(intent);
				}
			}
		});
		// The user is looked up again by position at click time and passed as an extra, so
		// NearbyUser is Parcelable or Serializable. "arg2" is false here, as it is for the
		// first-send button.
		holder.tvContinueSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, FujinSendHongbaoActivity.class);
				intent.putExtra("arg1", (NearbyUser)getItem(position));
				intent.putExtra("arg2", false);
				mContext.startActivity(intent);
			}
		});
		// Does exactly what the continue-send button does; only the view that is visible differs.
		holder.tvSendHongbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, FujinSendHongbaoActivity.class);
				intent.putExtra("arg1", (NearbyUser)getItem(position));
				intent.putExtra("arg2", false);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvNickName;
		public TextView tvPosition; // 北京市.丰台区
		public TextView tvCondition; // 25岁/168cm/学历/5-100元
		public TextView tvDistance;
		public TextView tvSendHongbao; // 发红包
		public TextView tvContinueSend; // 继续发红包
		public TextView tvContact; // 查看联系方式
		public LinearLayout llAlreadySend; // 已发红包
		public CircleImageView civUserHead; // 头像
	}

}
