/*
 * Hosts the app's main screen: four radio-button tabs whose clicks go through onClick to
 * switchContent, which swaps fragments inside main_center_fragment. mContent names the fragment
 * currently shown, and switchContent needs it to know which fragment to hide before showing the
 * next.
 */
package com.jalretor.homeblinddate;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.fragment.Fujin_Fragment;
import com.jalretor.homeblinddate.fragment.Hongbao_Fragment;
import com.jalretor.homeblinddate.fragment.Mine_Fragment;
import com.jalretor.homeblinddate.fragment.Zhaoqin_Fragment;
import com.jalretor.homeblinddate.utils.UpdateHandler;

/**
 * The main screen: four tabs, each showing its fragment. A fragment is added the first time its
 * tab is chosen, then only hidden and shown.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The fragment now visible; it is set to the first tab's fragment in onCreate, so
	 * switchContent has something to hide on the first tab click.
	 */
	private BaseFragment mContent;
	private Fujin_Fragment fujinFragment;
	private Hongbao_Fragment hongbaoFragment;
	private Zhaoqin_Fragment zhaoqinFragment;
	private Mine_Fragment mineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew below, so the old ones are not restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		ActivityManager.addMainToList(this);

		((RadioButton) findViewById(R.id.rbFujin)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.rbHongbao)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.rbZhaoqin)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.rbMine)).setOnClickListener(this);

		// The first tab's fragment is made and added here, so its click case needs no null check,
		// unlike the other three, which are built on their first click.
		fujinFragment = new Fujin_Fragment();
		mContent = fujinFragment;
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_center_fragment, fujinFragment).commit();
		((RadioButton) findViewById(R.id.rbFujin)).setChecked(true);

		new UpdateHandler(this, this).checkUpdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbFujin:
			switchContent(fujinFragment);
			break;
		case R.id.rbHongbao:
			if (hongbaoFragment == null) {
				hongbaoFragment = new Hongbao_Fragment();
			}
			switchContent(hongbaoFragment);
			break;
		case R.id.rbZhaoqin:
			if (zhaoqinFragment == null) {
				zhaoqinFragment = new Zhaoqin_Fragment();
			}
			switchContent(zhaoqinFragment);
			break;
		case R.id.rbMine:
			if (mineFragment == null) {
				mineFragment = new Mine_Fragment();
			}
			switchContent(mineFragment);
			break;
		default:
			break;
		}
	}

	private void switchContent(BaseFragment to) {
		// Clicking the tab that is already shown does nothing.
		if (mContent != to) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				// commitAllowingStateLoss lets a switch go through even after the activity's state
				// has been saved, where commit() would throw; such a change may be lost if the
				// activity is recreated.
				transaction.hide(mContent).add(R.id.main_center_fragment, to).commitAllowingStateLoss();
			} else {
				transaction.hide(mContent).show(to).commitAllowingStateLoss();
			}
			// Updated only after the transaction is built, so the next switch hides this fragment.
			mContent = to;
		}
	}
}
