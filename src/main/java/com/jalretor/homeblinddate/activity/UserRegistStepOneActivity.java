/*
 * Runs the first registration step: the user enters an 11-character phone number to request an SMS
 * code, then submits a 4-character code and a 6 to 18 character password to bind the phone. Both
 * requests go through UserBusiness with mHandler, and their outcomes come back by request id in
 * reqeustSuccess. A successful code request starts a Times thread that posts a countdown to
 * handler, which greys the code button until it resets on the last second. A successful bind
 * stores phone and password in SharePreUtil and moves on to step two.
 */
package com.jalretor.homeblinddate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

public class UserRegistStepOneActivity extends BaseActivity implements View.OnClickListener {

	protected String TAG = getClass().getSimpleName();

	private EditText etUserPhone, etRegistCode, etRegistPassword;
	private TextView tvGetRegistCode, tvRegistNext, tvRegistRule;
	private CheckBox cbRegistRule;

	private UserBusiness mUserBusiness;

	/**
	 * phone is captured only when a code is requested, and password only when binding;
	 * reqeustSuccess reads both after the bind succeeds, so the saved number is the one the code
	 * was sent to.
	 */
	private String phone, password;

	private LocationManager locationManager;

	/**
	 * Runs on the main thread, so Times can update the button from its background thread by
	 * message. For what 1000, arg1 is the seconds left; each message shows it and greys the
	 * button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				tvGetRegistCode.setClickable(false);
				tvGetRegistCode.setText(msg.arg1 + "秒");
				tvGetRegistCode.setBackgroundResource(R.drawable.shape_btn_dark_fen);
				tvGetRegistCode.setTextColor(getResources().getColor(R.color.dark_999999));
				// On arg1 == 1 the same message restores the clickable red label at once, so the
				// visible countdown runs 60 down to 2 and then resets.
				if (msg.arg1 == 1) {
					tvGetRegistCode.setClickable(true);
					tvGetRegistCode.setText("获取验证码");
					tvGetRegistCode.setBackgroundResource(R.drawable.shape_btn_red_fen);
					tvGetRegistCode.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends one message per second counting 60 down to 1, then ends; the first message arrives
	 * only after the first one-second sleep.
	 */
	class Times implements Runnable {
		@Override
		public void run() {
			int times = 60;
			Message msg = null;
			while (true) {
				try {
					Thread.sleep(1000);
					msg = new Message();
					msg.what = 1000;
					msg.arg1 = times;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// retry the same second without counting down
					continue;
				}
				// Stopping right after sending 1 means exactly 60 messages go out when no
				// interrupt occurs.
				if (times == 1) {
					break;
				}
				times--;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_step_one_activity);
		setTitle("绑定手机");
		goneLeftButton();
		initViews();
		// Both click paths call mUserBusiness, so it must exist before any click; locationManager
		// is used only when binding.
		mUserBusiness = new UserBusiness(mContext);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	}

	private void initViews() {
		etUserPhone = (EditText) findViewById(R.id.etUserPhone);
		etRegistCode = (EditText) findViewById(R.id.etRegistCode);
		etRegistPassword = (EditText) findViewById(R.id.etRegistPassword);
		tvGetRegistCode = (TextView) findViewById(R.id.tvGetRegistCode);
		tvRegistNext = (TextView) findViewById(R.id.tvRegistNext);
		cbRegistRule = (CheckBox) findViewById(R.id.cbRegistRule);
		tvRegistRule = (TextView) findViewById(R.id.tvRegistRule);
		tvGetRegistCode.setOnClickListener(this);
		tvRegistNext.setOnClickListener(this);
		tvRegistRule.setOnClickListener(this);
	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void clickBack() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGetRegistCode:
			registerSendMsg();
			break;
		case R.id.tvRegistNext:
			registBindPhone();
			break;
		case R.id.tvRegistRule:
			Intent intent = new Intent(UserRegistStepOneActivity.this, PublicWebViewActivity.class);
			intent.putExtra("title", "注册协议");
			intent.putExtra("url", "http://www.homesite.example/website/agreement");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only that the trimmed number is non-empty and 11 characters long, not that it is all
	 * digits; the reply arrives as Constants.REGIST_SEND_MSG in reqeustSuccess.
	 */
	public void registerSendMsg() {
		phone = etUserPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号码");
		} else if (phone.length() != 11) {
			ToastUtil.showToast("请输入正确的手机号码");
		} else {
			if (!hasNetBeforeCall()) {
				ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			} else {
				showLoading("加载中...");
				RequestParams mParams = new RequestParams();
				mParams.addQueryStringParameter("mobile", phone);
				mUserBusiness.registerSendMsg(Constants.REGIST_SEND_MSG, mParams, mHandler);
			}
		}
	}

	/**
	 * Checks run in order: agreement box, network, a 4-character code, then a 6 to 18 character
	 * password; the first failure shows its toast and nothing is sent.
	 */
	public void registBindPhone() {
		if (!cbRegistRule.isChecked()) {
			ToastUtil.showToast("请同意注册协议");
		} else if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			String code = etRegistCode.getText().toString().trim();
			if (TextUtils.isEmpty(code) || code.length() != 4) {
				ToastUtil.showToast("请输入4位验证码");
			} else {
				password = etRegistPassword.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast("请设置密码");
				} else {
					if (password.length() < 6 || password.length() > 18) {
						ToastUtil.showToast("请设置6-18位的密码");
					} else {
						showLoading("加载中...");
						RequestParams params = new RequestParams("utf-8");
						// The phone number is not a parameter of this request; only the stored
						// session id as a cookie, the code, the password and the location go out.
						params.setHeader("Cookie",
								"JSESSIONID=" + SharePreUtil.getInstance().getSession());
						params.addQueryStringParameter("code", code);
						params.addBodyParameter("password", password);
						// getLastKnownLocation returns null when the network provider has no fix,
						// and then both coordinates are sent as "0".
						Location location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location==null) {
							params.addQueryStringParameter("lastloginlon", "0");
							params.addQueryStringParameter("lastloginlat", "0");
						}else {
							params.addQueryStringParameter("lastloginlon", location.getLongitude()+"");
							params.addQueryStringParameter("lastloginlat", location.getLatitude()+"");
						Log.e("111", "经度　＝　"+location.getLongitude()+"\n纬度"+location.getLatitude());
						}
						params.addQueryStringParameter("lastloginaddress", "");
						mUserBusiness.registBindPhone(Constants.REGIST_BIND_PHONE, params, mHandler);
					}
				}
			}
		}
	}

	/**
	 * Dispatches by the request id handed to UserBusiness; a null result is ignored, result code 1
	 * counts as success, and any other code shows the server message.
	 */
	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
		case Constants.REGIST_SEND_MSG:
			if (result != null) {
				if (result.getResult() == 1) {
					// Disables the button at once, since the first countdown message only arrives
					// a second later, so it cannot be tapped for another code in between.
					tvGetRegistCode.setClickable(false);
					new Thread(new Times()).start();
					ToastUtil.showToast("验证码发送成功");
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		case Constants.REGIST_BIND_PHONE:
			if (result != null) {
				if (result.getResult() == 1) {
					SharePreUtil.getInstance().setUserPhone(phone);
					SharePreUtil.getInstance().setUserPassword(password);
					startActivity(new Intent(this, UserRegistStepTwoActivity.class));
					// finish removes this step from the back stack, so going back from step two
					// does not return here.
					finish();
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		}
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {

	}

}
