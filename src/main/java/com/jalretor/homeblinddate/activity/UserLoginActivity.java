/*
 * Runs the login screen: it fills the phone and password from SharePreUtil, checks the input and
 * sends a login request with a network location. A LocationListener keeps the first network fix
 * and then stops updates. userLogin uses that fix, else the last known network location, else
 * zeros. On success the returned user info and password are saved, and a stored flag decides
 * between MainActivity and the second registration step. A receiver for "upload_data_success"
 * refills the fields and logs in again, and onDestroy unregisters it and stops location updates.
 */
package com.jalretor.homeblinddate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.SoftInputJustLayout;
import com.lidroid.xutils.http.RequestParams;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvLogon;
	private EditText etUserPhone;
	private EditText etUserPassword;
	private TextView tvToRegist;
	private TextView tvForgetPassword;
	private UserBusiness mUserBusiness;
	private ImageView ivLoginTopImage;
	private SoftInputJustLayout softinputlyout_main;
	/**
	 * Fix delivered to lis; null until the first network update arrives.
	 */
	private Location locations;
	private LocationManager locationManager;

	/**
	 * Password from the last userLogin call, kept so it is saved only after the server accepts the
	 * login.
	 */
	private String userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window when it opens, which is what
		// changes the size of SoftInputJustLayout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.user_login_activity);
		initViews();
		mUserBusiness = new UserBusiness(mContext);
		initBroadcast();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for network updates at most every 10 s or 1000 m; lis removes itself after the
		// first fix.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 1000, lis);
	}

	private void initViews() {
		tvLogon = (TextView) findViewById(R.id.tvLogon);
		etUserPhone = (EditText) findViewById(R.id.etUserPhone);
		etUserPassword = (EditText) findViewById(R.id.etUserPassword);
		tvToRegist = (TextView) findViewById(R.id.tvToRegist);
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		ivLoginTopImage = (ImageView) findViewById(R.id.ivLoginTopImage);
		softinputlyout_main = (SoftInputJustLayout) findViewById(R.id.softinputlyout_main);
		tvLogon.setOnClickListener(this);
		tvToRegist.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		etUserPhone.setText(SharePreUtil.getInstance().getUserPhone());
		etUserPassword.setText(SharePreUtil.getInstance().getUserPassword());

		// hide the top image while the soft keyboard is shown
		softinputlyout_main.setOnSizeChangedListener(new SoftInputJustLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChange(boolean isChanged) {
				if (isChanged) {
					ivLoginTopImage.setVisibility(View.GONE);
				} else {
					// When the keyboard closes, the padding goes back to zero before the top image
					// returns.
					softinputlyout_main.setPadding(0, 0, 0, 0);
					ivLoginTopImage.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload_data_success");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLogon:
			userLogin();
			break;
		case R.id.tvToRegist:
			startActivity(new Intent(this, UserRegistStepOneActivity.class));
			break;
		case R.id.tvForgetPassword:
			startActivity(new Intent(this, UseForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void userLogin() {
		// The checks run in order and stop at the first failure with a toast: network, phone
		// present, phone exactly 11 characters, password present, password 6 to 18 characters.
		// Example: a 5-character password sends no request.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}

		String phone = etUserPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入您的手机号码");
			return;
		}
		if (phone.length() != 11) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		userPassword = etUserPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userPassword)) {
			ToastUtil.showToast("请输入密码");
			return;
		}
		if (userPassword.length() < 6 || userPassword.length() > 18) {
			ToastUtil.showToast("请输入6-18位的密码");
			return;
		}

		showLoading("加载中");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", phone);
		// The username goes in the query string and the password in the request body.
		params.addBodyParameter("password", userPassword);

		// prefer the fresh fix, then the last known one, else send 0/0
		if (locations == null) {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				params.addQueryStringParameter("lastloginlon", "0");
				params.addQueryStringParameter("lastloginlat", "0");
				Log.e("111", "经度　＝　0" + "\n纬度= 0");
			} else {
				params.addQueryStringParameter("lastloginlon", location.getLongitude() + "");
				params.addQueryStringParameter("lastloginlat", location.getLatitude() + "");
				Log.e("111", "上一次经度　＝　" + location.getLongitude() + "\n纬度" + location.getLatitude());
			}
		} else {
			params.addQueryStringParameter("lastloginlon", locations.getLongitude() + "");
			params.addQueryStringParameter("lastloginlat", locations.getLatitude() + "");
			Log.e("111", "这一次 经度　＝　" + locations.getLongitude() + "\n纬度" + locations.getLatitude());
		}

		// The reply reaches reqeustSuccess through mHandler as Constants.USER_LOGIN.
		mUserBusiness.userLogin(Constants.USER_LOGIN, params, mHandler);
	}

	@Override
	protected void clickBack() {
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
		case Constants.USER_LOGIN:
			if (result == null) {
				break;
			}
			// Any result code other than 1 is a failure, and the server's message is shown.
			if (result.getResult() != 1) {
				ToastUtil.showToast(result.getMessage());
				break;
			}
			ToastUtil.showToast("登陆成功");
			ShowUserInfo userInfo = JSONObject.parseObject(result.getData(), ShowUserInfo.class);
			// If the data does not parse to a user, only the success toast shows and the screen
			// stays.
			if (userInfo != null) {
				SharePreUtil.getInstance().setUserInfo(userInfo);
				SharePreUtil.getInstance().setUserPassword(userPassword);
				// True opens MainActivity and finishes this screen; false opens
				// UserRegistStepTwoActivity and leaves this screen in the back stack.
				if (SharePreUtil.getInstance().getNeedToUpdateData()) {
					startActivity(new Intent(this, MainActivity.class));
					finish();
				} else {
					startActivity(new Intent(this, UserRegistStepTwoActivity.class));
				}
			}

			break;
		default:
			break;
		}
	}

	LocationListener lis = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Latitude", "status");

		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("Latitude", "enable");

		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("Latitude", "disable");
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.e("111", "定位回调");
			// Keeps the first fix and unregisters the listener; setting lis to null tells
			// onDestroy it is already removed.
			locations = location;
			locationManager.removeUpdates(lis);
			lis = null;
		}
	};

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustNotNet(int what) {
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On upload success the stored phone and password are put back in the fields, and
			// userLogin runs with the same checks as a button tap.
			if (intent.getAction().equals("upload_data_success")) {
				Log.e("111", "接收到资料上传成功");
				etUserPhone.setText(SharePreUtil.getInstance().getUserPhone());
				etUserPassword.setText(SharePreUtil.getInstance().getUserPassword());
				userLogin();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBroadcast.
		unregisterReceiver(mReceiver);
		// lis is already null once the first fix has arrived, because the listener removed itself.
		if (lis != null) {
			locationManager.removeUpdates(lis);
		}
		lis = null;
	}

}
