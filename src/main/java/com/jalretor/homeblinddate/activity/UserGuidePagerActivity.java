/*
 * Runs the first-launch guide: two full-screen images in a ViewPager, a row of dots with a moving
 * cursor dot, and an open button shown only on the last page. Each page change slides the cursor
 * from the old page index to the new one. It also posts delayed messages to a Handler that shows
 * or hides the button. Tapping the button opens the login screen, records in SharePreUtil that the
 * first run is over, and finishes this activity.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.GuidePagerAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGuidePagerActivity extends BaseActivity {

	/**
	 * Message codes for handler: TO_THE_END shows the open button after the last page is reached,
	 * and LEAVE_FROM_END hides it after the pager leaves that page.
	 */
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;

	private ViewPager pager;
	private List<View> viewList;
	private ImageView curDot;
	private LinearLayout dot;
	private TextView open;
	/**
	 * Index of the page shown before the current change; onPageSelected reads it as the animation
	 * start and for the leaving check, then overwrites it.
	 */
	private int curPos = 0;
	/**
	 * Pixel step between dot positions: the cursor width plus the 10 px padding put before each
	 * dot after the first. It stays 0 until the cursor has been measured.
	 */
	private int offset;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TO_THE_END) {
				open.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				open.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_pager_activity);
		viewList = getViewList();
		pager = (ViewPager) findViewById(R.id.contentPager);
		GuidePagerAdapter adapter = new GuidePagerAdapter(viewList);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				moveCursorTo(position);
				// Reaching the last page shows the button after 500 ms, and moving off it hides
				// the button after 100 ms; moves between other pages post nothing.
				if (position == viewList.size() - 1) {
					handler.sendEmptyMessageDelayed(TO_THE_END, 500);
				} else if (curPos == viewList.size() - 1) {
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				curPos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		open = (TextView) findViewById(R.id.open);
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, UserLoginActivity.class));
				SharePreUtil.getInstance().setFirstTimeRun(false);
				finish();

			}
		});

		dot = (LinearLayout) findViewById(R.id.ll_dot);
		// One dot per guide page; every dot after the first gets 10 px of left padding, which is
		// the same 10 px added into offset.
		for (int i = 0; i < viewList.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.img_dot_other);
			if (i > 0) {
				iv.setPadding(10, 0, 0, 0);
			}
			dot.addView(iv);
		}

		curDot = (ImageView) findViewById(R.id.cur_dot);
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				offset = curDot.getWidth() + 10;
				return true;
			}
		});
	}

	private List<View> getViewList() {
		List<View> list = new ArrayList<View>();

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.start1);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.add(iv);

		iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.start2);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.add(iv);

		return list;
	}

	private void moveCursorTo(int position) {
		// Example: with a cursor 20 px wide, offset is 30, so going from page 0 to page 1 slides
		// the cursor from x 0 to x 30 over 300 ms, and fill-after keeps it there.
		TranslateAnimation anim = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustNotNet(int taskId) {
	}

	@Override
	protected void clickBack() {
	}

}
