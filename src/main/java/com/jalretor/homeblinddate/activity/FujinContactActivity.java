/*
 * Shows one user's contact details. The user id comes from the "arg1" extra, and a missing id
 * stops the screen with a toast before any views are bound or any request is sent. With a valid
 * id, getUserDetailInfo sends a request through FujinBusiness under the GET_USER_DETAIL_INFO task
 * id and passes mHandler for the reply. The response comes back to reqeustSuccess, which turns the
 * JSON data into a ShowUserInfo, and showData then fills the views.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CircleImageView;
import com.lidroid.xutils.http.RequestParams;

/**
 * 查看附近用户联系方式
 *
 */
public class FujinContactActivity extends BaseActivity {
	private CircleImageView civUserHead;
	private TextView tvNickName;
	private TextView tvUserBaseInfo;
	private TextView tvPhone;
	private TextView tvQQ;
	private TextView tvWeixin;
	private PictureLoader loader;
	private FujinBusiness mFujinBusiness;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_contact_activity);
		setTitle("联系方式");
		// Defaults to -1 when the extra is absent, and the check below treats that value as an
		// error.
		userId = getIntent().getIntExtra("arg1", -1);
		if (userId == -1) {
			ToastUtil.showToast("用户类型错误，请退出重试");
		} else {
			initViews();

			loader = new PictureLoader(R.drawable.avatar);
			mFujinBusiness = new FujinBusiness(mContext);
			getUserDetailInfo(userId);
		}
	}

	private void showData(ShowUserInfo user) {
		loader = new PictureLoader(R.drawable.avatar);
		if (!TextUtils.isEmpty(user.getHeadimage())) {
			// Absolute image URLs are used as given; a relative path such as "/a.jpg" is appended
			// to the image host prefix.
			if (user.getHeadimage().startsWith("http")) {
				loader.displayImage(user.getHeadimage(), civUserHead);
			} else {
				loader.displayImage("http://image.app-host.example:9001"
						+ user.getHeadimage(), civUserHead);
			}
		} else {
			civUserHead.setImageResource(R.drawable.avatar);
		}
		tvNickName.setText(user.getNickername());
		// Each present field adds a segment ending in "/", so an age of 28, a height of 170 and no
		// education or income give "28岁/170cm/", which is trimmed to "28岁/170cm" below.
		String base = "";
		if (user.getBirthday() != 0) {
			// If the age cannot be worked out, only that segment is dropped, the error is logged,
			// and the other fields still appear.
			try {
				base += DateTools.getAge(user.getBirthday()) + "岁/";
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("111", "生日格式错误");
			}
		}
		if (user.getHeight() != 0) {
			base += user.getHeight() + "cm/";
		}
		if (!TextUtils.isEmpty(user.getXueli())) {
			base += user.getXueli() + "/";
		}
		// The range is shown when either bound is nonzero, so bounds of 0 and 5000 give "0-5000元",
		// with no trailing slash.
		if (user.getMinincome() != 0 || user.getMaxincome() != 0) {
			base += user.getMinincome() + "-" + user.getMaxincome() + "元";
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		tvUserBaseInfo.setText(base);
		// The phone field shows the account username.
		tvPhone.setText(user.getUsername());
		tvQQ.setText(user.getQq());
		tvWeixin.setText(user.getWeixin());
	}

	private void initViews() {
		civUserHead = (CircleImageView) findViewById(R.id.civUserHead);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvUserBaseInfo = (TextView) findViewById(R.id.tvUserBaseInfo);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeixin = (TextView) findViewById(R.id.tvWeixin);
	}

	public void getUserDetailInfo(int userId) {
		// When there is no network, only a toast appears and no loading indicator is shown.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", userId + "");
			params.addQueryStringParameter("type", "1");
			// The task id is passed along so that reqeustSuccess can tell which request a response
			// belongs to.
			mFujinBusiness.getUserDetailInfo(Constants.GET_USER_DETAIL_INFO, params, mHandler);
		}
	}
	
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_USER_DETAIL_INFO:
			if (result != null) {
				// A result code of 1 means success; any other code shows the server's message. A
				// null result, or data that parses to null, is ignored without a message.
				if (result.getResult() == 1) {
					ShowUserInfo userInfo = JSON.parseObject(result.getData(),
							ShowUserInfo.class);
					if (userInfo != null) {
						showData(userInfo);
					}
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult simpleJsonObj) {
		
	}

	@Override
	protected void reqeustNotNet(int what) {
		
	}

	@Override
	protected void clickBack() {
		
	}

}
