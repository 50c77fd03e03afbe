/*
 * Displays a static about page with its layout and title. The request and back hooks that
 * BaseActivity requires are left empty, since this screen sends no requests.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;

public class MineAboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_about_us_activity);
		setTitle("关于回家相亲");

	}
	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void clickBack() {

	}

}
