/*
 * Lists received red packets, one row per NearbyUser, showing nickname, a profile summary, avatar
 * and amount, with accept and refuse buttons. The adapter does not act on a packet itself. Each
 * click sends a Message to the Handler given to the constructor, with arg1 set to the row position
 * and what set to Hongbao_Fragment.ACCEST_HONGBAO or REFUSE_HONGBAO. Accepting first shows a fee
 * confirmation dialog unless the stored no-more-tips preference is already set, and the right
 * dialog button sets it.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.fragment.Hongbao_Fragment;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.view.CircleImageView;
import com.jalretor.homeblinddate.view.LikeIOSDialog;

import java.util.ArrayList;
import java.util.List;

public class HongbaoListAdapter extends BaseAdapter {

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

	/**
	 * The handler receives every accept and refuse message from every row; the avatar drawable
	 * serves as the picture loader's default image.
	 */
	public HongbaoListAdapter(Context context, List<NearbyUser> data, Handler handler) {
		mContext = context;
		mListData = data;
		this.handler = handler;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hongbao_list, null);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvUserBaseInfo = (TextView) convertView.findViewById(R.id.tvUserBaseInfo);
			holder.tvHongbaoAmount = (TextView) convertView.findViewById(R.id.tvHongbaoAmount);
			holder.tvAccept = (TextView) convertView.findViewById(R.id.tvAccept);
			holder.tvRefuse = (TextView) convertView.findViewById(R.id.tvRefuse);
			holder.civUserHead = (CircleImageView) convertView.findViewById(R.id.civUserHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NearbyUser user = (NearbyUser) getItem(position);
		holder.tvNickName.setText(user.getNickername());
		// Builds a slash-separated summary from whichever fields are set. For example, age 25,
		// height 168, education "本科" and both incomes 0 give "25岁/168cm/本科/", and the trailing
		// slash is then trimmed.
		String content = "";
		if (user.getBirthday() != 0) {
			// A birthday that DateTools cannot turn into an age is logged and left out, so the
			// rest of the summary is still shown.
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
		// If either bound is nonzero, both are printed. A min of 0 and a max of 100 gives
		// "0-100元", which ends the summary without a slash.
		if (user.getMinincome()!=0||user.getMaxincome() != 0) {
			content += user.getMinincome() + "-" + user.getMaxincome() + "元";
		}
		if(content.endsWith("/")){
			content = content.substring(0, content.length() - 1);
		}
		holder.tvUserBaseInfo.setText(content);
		// Absolute http URLs are loaded as given, and other paths get the image host prefixed. An
		// empty value sets the default avatar, which also replaces a recycled row's old picture.
		if (!TextUtils.isEmpty(user.getHeadimage())) {
			if(user.getHeadimage().startsWith("http")){
				pictureLoader.displayImage(user.getHeadimage(), holder.civUserHead);
			} else {
				pictureLoader.displayImage("http://image.example:9001" + user.getHeadimage(), holder.civUserHead);
			}
		} else {
			holder.civUserHead.setImageResource(R.drawable.avatar);
		}
		// The money value goes through its string form into numPoint2 for display.
		holder.tvHongbaoAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(user.getMoney())));
		// Listeners are set again on every bind, so each captures this row's position and replaces
		// the listener from the row's earlier use.
		holder.tvAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the preference already set, the accept message is sent at once and no
				// dialog is shown.
				if (SharePreUtil.getInstance().getShouxufeiTipsNoMore()) {
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = Hongbao_Fragment.ACCEST_HONGBAO;
					handler.sendMessage(msg);
					return;
				} else {
					// Both the left and the right dialog button send the accept message. Only the
					// right one also stores the no-more-tips preference, so later accept taps skip
					// this dialog.
					LikeIOSDialog dialog = new LikeIOSDialog(mContext, R.style.CustomProgress, false, false, "提示", "亲，我们将收取每个红包20%的手续费，您确定要接受红包吗？", "确定", "取消", "不再提示" );
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					dialog.setOnRightBtnClickListener(new LikeIOSDialog.OnRightBtnClickListener() {
						@Override
						public void clickRight() {
							SharePreUtil.getInstance().setShouxufeiTipsNoMore(true);
							Message msg = new Message();
							msg.arg1 = position;
							msg.what = Hongbao_Fragment.ACCEST_HONGBAO;
							handler.sendMessage(msg);
						}
					});
					dialog.setOnLeftBtnClickListener(new LikeIOSDialog.OnLeftBtnClickListener() {
						@Override
						public void clickLeft() {
							Message msg = new Message();
							msg.arg1 = position;
							msg.what = Hongbao_Fragment.ACCEST_HONGBAO;
							handler.sendMessage(msg);
						}
					});
				}
			}
		});
		holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the left button sends REFUSE_HONGBAO; no other button is given a listener
				// here.
				LikeIOSDialog dialog = new LikeIOSDialog(mContext, R.style.CustomProgress, false, true, "提示", "亲，确定要拒绝接收这个红包吗？", "狠心拒绝", "", "取消" );
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dialog.setOnLeftBtnClickListener(new LikeIOSDialog.OnLeftBtnClickListener() {
					@Override
					public void clickLeft() {
						Message msg = new Message();
						msg.arg1 = position;
						msg.what = Hongbao_Fragment.REFUSE_HONGBAO;
						handler.sendMessage(msg);
					}
				});
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvNickName;
		public TextView tvUserBaseInfo; // 25岁/168cm/学历/5-100元
		public TextView tvHongbaoAmount;
		public TextView tvAccept;
		public TextView tvRefuse;
		public CircleImageView civUserHead; // 头像
	}

	/**
	 * Set once in the constructor and shared by all click listeners; messages are handled wherever
	 * this Handler's owner processes them.
	 */
	private Handler handler;

}
