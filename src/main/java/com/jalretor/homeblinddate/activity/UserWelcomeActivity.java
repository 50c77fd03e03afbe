/*
 * Shows the welcome layout for two seconds, then opens one next screen chosen from SharePreUtil
 * flags: the guide pager on first run, otherwise the login screen unless the needs-update flag is
 * set, in which case MainActivity.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.SharePreUtil;

/**
 * 欢迎页
 */
public class UserWelcomeActivity extends BaseActivity {

	private Handler handler = new Handler();

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_welcome_activity);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (SharePreUtil.getInstance().getFirstTimeRun()) {
					startActivity(new Intent(mContext,
							UserGuidePagerActivity.class));
				} else {
					if (!SharePreUtil.getInstance().getNeedToUpdateData()) {
						startActivity(new Intent(mContext,
								UserLoginActivity.class));
					} else {
						startActivity(new Intent(mContext, MainActivity.class));
					}
				}
				// finish drops the welcome screen so back does not return to it.
				finish();
			}
		}, 2000);
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {

	}

	@Override
	protected void clickBack() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed runnable, so leaving within two seconds opens no next
		// screen.
		handler.removeCallbacksAndMessages(null);
	}
}
