/*
 * Resets a password in two requests made through UserBusiness. forgetSendMsg asks for an SMS code
 * for the entered phone. resetPassword then sends that code and the new password, together with
 * the stored session cookie. When the code is sent, the button is disabled and a Times thread
 * posts one message per second to the handler, which updates the button on the UI thread and
 * restores it on the last tick. A successful reset closes the screen.
 */
package com.jalretor.homeblinddate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

public class UseForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserPhone, etRegistCode, etRegistPassword;
	private TextView tvGetRegistCode, tvRegistNext;
	/**
	 * Set by each forgetSendMsg call; resetPassword does not send it.
	 */
	private String phone;
	private UserBusiness mUserBusiness;

	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password_activity);
		setTitle("忘记密码");
		initViews();
		mUserBusiness = new UserBusiness(mContext);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		etUserPhone = (EditText) findViewById(R.id.etUserPhone);
		etRegistCode = (EditText) findViewById(R.id.etRegistCode);
		etRegistPassword = (EditText) findViewById(R.id.etRegistPassword);

		tvGetRegistCode = (TextView) findViewById(R.id.tvGetRegistCode);
		tvRegistNext = (TextView) findViewById(R.id.tvRegistNext);

		tvGetRegistCode.setOnClickListener(this);
		tvRegistNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGetRegistCode:
			forgetSendMsg();
			break;
		case R.id.tvRegistNext:
			resetPassword();
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	public void forgetSendMsg() {

		// The phone must be non-empty and exactly 11 characters after trimming; the characters
		// themselves are not checked.
		phone = etUserPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号码");
			return;
		}
		if (phone.length() != 11) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}

		// Input is validated before the network check, so a bad number is reported even when
		// offline.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", phone);
		mUserBusiness.forgetSendMsg(Constants.FORGET_PWD_SEND_MSG, params, mHandler);
	}

	/**
	 * 校验验证码并重置密码
	 */
	public void resetPassword() {

		// Here the network is checked before the fields are validated, which is the reverse of
		// forgetSendMsg.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}

		String code = etRegistCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast("请输入4位验证码");
			return;
		}
		// The code must be exactly 4 characters; for example, "123" and "12345" are both rejected.
		if (code.length() != 4) {
			ToastUtil.showToast("请输入4位验证码");
			return;
		}

		String password = etRegistPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast("请设置密码");
			return;
		}
		// Trimmed length must be 6 to 18 inclusive, so 5 characters are rejected and 18 are
		// accepted.
		if (password.length() < 6 || password.length() > 18) {
			ToastUtil.showToast("请设置6-18位的密码");
			return;
		}

		showLoading("加载中...");
		RequestParams params = new RequestParams("utf-8");
		// The reset is tied to the session cookie stored earlier, so the server can match the code
		// to the phone used in forgetSendMsg.
		params.setHeader("Cookie", "JSESSIONID=" + SharePreUtil.getInstance().getSession());
		params.addQueryStringParameter("code", code);
		// Only the password goes in the request body; every other field is a query-string
		// parameter.
		params.addBodyParameter("password", password);
		// Location fields are sent as fixed zeros and an empty address.
		params.addQueryStringParameter("lastloginlon", "0");
		params.addQueryStringParameter("lastloginlat", "0");
		params.addQueryStringParameter("lastloginaddress", "");
		mUserBusiness.resetPassword(Constants.RESET_PASSWORD, params, mHandler);
	}

	@Override
	protected void clickBack() {

	}

	/**
	 * 请求成功
	 */
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.FORGET_PWD_SEND_MSG:
			if (result != null) {
				if (result.getResult() == 1) {
					// The button is disabled at once, because the first countdown message only
					// arrives after a one-second sleep.
					tvGetRegistCode.setClickable(false);
					new Thread(new Times()).start();
					ToastUtil.showToast("验证码发送成功");
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		case Constants.RESET_PASSWORD:
			if (result != null) {
				if (result.getResult() == 1) {
					ToastUtil.showToast("密码修改成功");
					// Closes the screen only when the result code is 1; otherwise the server's
					// message is shown and the user stays here.
					finish();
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
	protected void reqeustFailure(int what, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	/*
	 * 倒计时
	 */
	class Times implements Runnable {
		@Override
		public void run() {
			// Each loop sleeps one second, then posts the current count, so the handler receives
			// 60, 59 … 1, about 60 seconds in all, and the loop stops after posting 1.
			int i = 60;
			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 1000;
					msg.arg1 = i;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				if (i == 1) {
					break;
				}
				i--;
			}
		}
	}

	// 修改UI线程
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
				// On the final tick, 1, the "1秒" text is replaced in the same message, and the
				// button becomes clickable again with its original look.
				if (msg.arg1 == 1) {
					tvGetRegistCode.setClickable(true);
					tvGetRegistCode.setText("获取验证码");
					tvGetRegistCode.setBackgroundResource(R.drawable.shape_btn_red_fen);
					tvGetRegistCode.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			}
		}
	};

}
