/*
 * Fills item_zhaoqin_list rows from ZhaoQinUserEntity records. Each row shows the avatar,
 * nickname, booking count, open time, a slash-joined summary of age, height, xueli and income, the
 * money, the message, and a pair of booked/not-booked markers. The not-booked marker is the only
 * action: tapping it sends a Message to the Handler given at construction, and whoever owns that
 * Handler performs the booking. Views are cached per row in a ViewHolder kept in the tag, so each
 * getView call rewrites every field and the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.fragment.Zhaoqin_Fragment;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ZhaoqinListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ZhaoQinUserEntity> mListData;
	private PictureLoader pictureLoader;
	/**
	 * Target for YUYUE_ZHAOQIN messages that carry the tapped row's position in arg1.
	 */
	private Handler handler;
	private SimpleDateFormat dateFormat;

	public void setDataEntity(ArrayList<ZhaoQinUserEntity> list) {
		if (list != null)
			mListData = list;
		else
			mListData = new ArrayList<ZhaoQinUserEntity>();
	}

	public ZhaoqinListAdapter(Context context, List<ZhaoQinUserEntity> data,
			Handler handler) {
		mContext = context;
		mListData = data;
		this.handler = handler;
		pictureLoader = new PictureLoader(R.drawable.avatar);
		// Open time shows only month, day and hour, each followed by its Chinese unit character.
		dateFormat = new SimpleDateFormat("MM月dd日HH点");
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
		// Only new rows are inflated and looked up; recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_zhaoqin_list, null);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvUserBaseInfo = (TextView) convertView
					.findViewById(R.id.tvUserBaseInfo);
			holder.tvCailiAmount = (TextView) convertView
					.findViewById(R.id.tvCailiAmount);
			holder.tvYuyueNo = (TextView) convertView
					.findViewById(R.id.tvYuyueNo);
			holder.tvYuyueYes = (TextView) convertView
					.findViewById(R.id.tvYuyueYes);
			holder.llYuyue = (LinearLayout) convertView
					.findViewById(R.id.llYuyue);
			holder.tvZhaoqinMsg = (TextView) convertView
					.findViewById(R.id.tvZhaoqinMsg);
			holder.tvYuyueNum = (TextView) convertView
					.findViewById(R.id.tvYuyueNum);
			holder.civUserHead = (CircleImageView) convertView
					.findViewById(R.id.civUserHead);
			holder.tvOpenTime = (TextView) convertView
					.findViewById(R.id.tvOpenTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ZhaoQinUserEntity user = (ZhaoQinUserEntity) getItem(position);
		holder.tvNickName.setText(user.getNickername());
		holder.tvYuyueNum.setText(user.getYuyuenum() + "人");
		holder.tvOpenTime.setText(dateFormat.format(user.getOpentime()));
		// Values without an "http" prefix are appended to the fixed image host; an empty value
		// resets to the default avatar so recycled rows don't keep an old image.
		if (!TextUtils.isEmpty(user.getHeadimage())) {
			if (user.getHeadimage().startsWith("http")) {
				pictureLoader.displayImage(user.getHeadimage(),
						holder.civUserHead);
			} else {
				pictureLoader.displayImage(
						"http://image.example:9001" + user.getHeadimage(),
						holder.civUserHead);
			}
		} else {
			holder.civUserHead.setImageResource(R.drawable.avatar);
		}
		// Each present field appends its text plus "/", and zero numbers and an empty xueli are
		// skipped. For example, age 28, height 170, empty xueli and income 0 to 0 give
		// "28岁/170cm/", which the trim below turns into "28岁/170cm".
		String userBaseMsg = "";
		if (user.getBirthday() != 0) {
			// If DateTools.getAge throws, only the age part is dropped and logged; the rest of the
			// summary is still built.
			try {
				userBaseMsg += DateTools.getAge(user.getBirthday()) + "岁" + "/";
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("111", "生日格式错误");
			}
		}
		if (user.getHeight() != 0) {
			userBaseMsg += user.getHeight() + "cm" + "/";
		}
		if (!TextUtils.isEmpty(user.getXueli())) {
			userBaseMsg += user.getXueli() + "/";
		}
		// Income appears when either bound is nonzero, so min 5000 with max 0 reads "5000-0元".
		// This part adds no trailing "/".
		if (user.getMinincome() != 0 || user.getMaxincome() != 0) {
			userBaseMsg += user.getMinincome() + "-" + user.getMaxincome()
					+ "元";
		}
		// Removes the single trailing "/" left when income was not the last part; an entry with
		// nothing to show yields an empty string.
		if (userBaseMsg.endsWith("/")) {
			userBaseMsg = userBaseMsg.substring(0, userBaseMsg.length() - 1);
		}
		holder.tvUserBaseInfo.setText(userBaseMsg);
		holder.tvCailiAmount.setText(NumberFormatUtil.numPoint2(String
				.valueOf(user.getMoney())));
		// A hasyuyue of 0 shows the tappable not-booked marker; any other value shows the booked
		// marker.
		if (user.getHasyuyue() == 0) {
			holder.tvYuyueYes.setVisibility(View.GONE);
			holder.tvYuyueNo.setVisibility(View.VISIBLE);
		} else {
			holder.tvYuyueYes.setVisibility(View.VISIBLE);
			holder.tvYuyueNo.setVisibility(View.GONE);
		}
		// The two checks below run after the booking check and override it. A row whose id equals
		// the current user's id, or whose sex matches the current user's, always shows the booked
		// marker and hides the action.
		if (SharePreUtil.getInstance().getUserId() == user.getId()) {
			holder.tvYuyueYes.setVisibility(View.VISIBLE);
			holder.tvYuyueNo.setVisibility(View.GONE);
		}
		if (SharePreUtil.getInstance().getUserSex()
				.equals(user.getSex())) {
			holder.tvYuyueYes.setVisibility(View.VISIBLE);
			holder.tvYuyueNo.setVisibility(View.GONE);
		}
		holder.tvZhaoqinMsg.setText(user.getZhaoqinmessage());
		holder.tvYuyueNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hasyuyue is rechecked at tap time, so an entry updated to booked ignores taps
				// even if its row still shows the action.
				if (user.getHasyuyue() == 0) {
					Message msg = new Message();
					// arg1 carries the row index, which identifies the entry only while the list
					// keeps its order.
					msg.arg1 = position;
					msg.what = Zhaoqin_Fragment.YUYUE_ZHAOQIN;
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	// view载体
	public static class ViewHolder {
		// 头像
		public CircleImageView civUserHead;
		// 昵称
		public TextView tvNickName;
		// 用户基本信息
		public TextView tvUserBaseInfo;
		// 彩礼金额
		public TextView tvCailiAmount;
		// 招亲时间
		public TextView tvOpenTime;
		// 招亲寄语
		public TextView tvZhaoqinMsg;
		// 已预约
		public TextView tvYuyueYes;
		// 未预约
		public TextView tvYuyueNo;
		// 预约人数
		public TextView tvYuyueNum;
		// 预约区域
		public LinearLayout llYuyue;
	}

}
