/*
 * Settings screen with four clickable entries: password change, about page, version/update check
 * and logout. It also shows the installed versionName. On creation it runs
 * UpdateHandler.checkUpdate with the flag false, and tapping the version row runs it again with
 * the flag true. Logout clears the stored preferences and the ActivityManager lists, then opens
 * the login screen and finishes this one.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.UpdateHandler;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton tbPushSwitch;
	private TextView tvChangePassword;
	private TextView tvAboutUs;
	private TextView tvLogout;
	private TextView tvVersion;
	private LinearLayout llVersion;
	/**
	 * Stays null if the package manager cannot find this package; the version text is then left as
	 * the layout sets it.
	 */
	private PackageInfo pInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_activity);
		initViews();
		// Must come after initViews, since it writes into tvVersion.
		initData();
		// The automatic check passes false; the version row below repeats it with true.
		new UpdateHandler(mContext, false).checkUpdate();
	}

	private void initData() {
		setTitle("设置");
		try {
			// Looks up this app's own package, with no extra flags, only to read versionName.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
		}
		if (pInfo != null) {
			tvVersion.setText(pInfo.versionName);
		}
	}

	private void initViews() {
		tbPushSwitch = (ToggleButton) findViewById(R.id.tbPushSwitch);
		tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
		tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		llVersion = (LinearLayout) findViewById(R.id.llVersion);
		llVersion.setOnClickListener(this);
		tvChangePassword.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		tbPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvChangePassword:
			startActivity(new Intent(mContext, MineChangePasswordActivity.class));
			break;
		case R.id.tvAboutUs:
			startActivity(new Intent(mContext, MineAboutUsActivity.class));
			break;
		case R.id.llVersion:
			new UpdateHandler(mContext, true).checkUpdate();
			break;
		case R.id.tvLogout:
			// Stored preferences and the tracked activities are cleared before the login screen
			// starts, then this activity finishes.
			SharePreUtil.getInstance().clear();
			ActivityManager.clearList();
			ActivityManager.clearMain();
			startActivity(new Intent(mContext, UserLoginActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void clickBack() {
		
	}

}
