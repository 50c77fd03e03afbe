/*
 * Renders NearbyUser entries as rows of item_sended_hongbao_list. Each row gets the same avatar,
 * nickname, time, amount, status and note fields as the received list, plus two tappable actions.
 * The continue-send action starts FujinSendHongbaoActivity with the entry. The contact action
 * either starts FujinContactActivity with the entry's id or shows a toast when can_see_contact is
 * 0. Rows are recycled through a ViewHolder kept in the view's tag, so each getView call rewrites
 * every field and both click listeners.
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
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinContactActivity;
import com.jalretor.homeblinddate.activity.FujinSendHongbaoActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 发出的红包列表的适配器
 */
@SuppressLint("SimpleDateFormat")
public class SendedHongbaoListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list read by getCount, getItem and the click handlers; setDataEntity swaps it.
	 */
	private List<NearbyUser> mListData;
	private PictureLoader pictureLoader;
	private SimpleDateFormat dateFormat;

	// 给数组赋值的方法，接收的参数类型即为需要设到数组中的对象的类型。
	public void setDataEntity(ArrayList<NearbyUser> list) {
		// A null list is replaced by an empty one, so the adapter then reports zero rows.
		if (list != null)
			mListData = list;
		else
			mListData = new ArrayList<NearbyUser>();
	}

	public SendedHongbaoListAdapter(Context context, List<NearbyUser> data) {
		mContext = context;
		mListData = data;
		pictureLoader = new PictureLoader(R.drawable.avatar);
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
		// Position doubles as id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sended_hongbao_list, null);
			holder.civUserHead = (CircleImageView) convertView
					.findViewById(R.id.civUserHead);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvHongbaoAmount = (TextView) convertView
					.findViewById(R.id.tvHongbaoAmount);
			holder.tvHongbaoJiyu = (TextView) convertView
					.findViewById(R.id.tvHongbaoJiyu);
			holder.tvHongbaoTime = (TextView) convertView
					.findViewById(R.id.tvHongbaoTime);
			holder.tvHongbaoStatus = (TextView) convertView
					.findViewById(R.id.tvHongbaoStatus);
			holder.tvContact = (TextView) convertView
					.findViewById(R.id.tvContact);
			holder.tvContinueSend = (TextView) convertView
					.findViewById(R.id.tvContinueSend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NearbyUser user = (NearbyUser) getItem(position);
		// Both branches set an image so a reused row never shows the previous entry's avatar.
		// Values without an "http" prefix are treated as paths on the fixed image host.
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
		holder.tvNickName.setText(user.getNickername());
		holder.tvHongbaoTime.setText(dateFormat.format(user
				.getRedpacketsendtime()));
		holder.tvHongbaoAmount.setText(NumberFormatUtil.numPoint2(String
				.valueOf(user.getMoney())));
		// Statuses 0 to 5 get fixed labels; any other value sets no text.
		switch (user.getStatus()) {
		case 0:
			holder.tvHongbaoStatus.setText("等待付款");
			break;
		case 1:
			holder.tvHongbaoStatus.setText("等待接收");
			break;
		case 2:
			holder.tvHongbaoStatus.setText("已退回（对方拒绝接收）");
			break;
		case 3:
			holder.tvHongbaoStatus.setText("已退回（对方接收超时）");
			break;
		case 4:
			holder.tvHongbaoStatus.setText("已接收");
			break;
		case 5:
			holder.tvHongbaoStatus.setText("付款失败");
			break;
		}
		if (!TextUtils.isEmpty(user.getSend_message())) {
			holder.tvHongbaoJiyu.setText("附言：" + user.getSend_message());
		} else {
			holder.tvHongbaoJiyu.setText("附言：无");
		}
		// Listeners are reassigned on every bind, so a recycled row's buttons act on the entry now
		// shown, not the one the row was first inflated for.
		holder.tvContinueSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						FujinSendHongbaoActivity.class);
				// The entry is fetched again through getItem when tapped, so it reflects whatever
				// the list holds at that index at that moment. "arg2" is sent as false alongside
				// it.
				intent.putExtra("arg1",
						(NearbyUser) getItem(position));
				intent.putExtra("arg2", false);
				mContext.startActivity(intent);
			}
		});
		holder.tvContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the entry captured at bind time. A value of 0 blocks the contact screen and
				// shows a toast saying the recipient has not accepted yet. Any other value opens
				// the screen with the entry's id as "arg1".
				if (user.getCan_see_contact() == 0) {
					ToastUtil.showToast("您发送的红包对方还未接收，您还不能查看对方的联系方式");
				} else {
					Intent intent = new Intent(mContext,
							FujinContactActivity.class);
					intent.putExtra("arg1", user.getId());
					mContext.startActivity(intent);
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
		// 红包金额
		public TextView tvHongbaoAmount;
		// 红包寄语
		public TextView tvHongbaoJiyu;
		// 红包交易时间
		public TextView tvHongbaoTime;
		// 红包状态
		public TextView tvHongbaoStatus;

		/**
		 * Action that reopens the send screen for this row's entry.
		 */
		public TextView tvContinueSend;

		/**
		 * Action that opens this entry's contact screen, gated by can_see_contact.
		 */
		public TextView tvContact;
	}

}
