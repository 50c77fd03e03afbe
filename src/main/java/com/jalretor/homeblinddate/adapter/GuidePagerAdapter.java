/*
 * Serves a list of ready-built views as ViewPager pages: instantiateItem attaches the view for a
 * position and returns it as that page's key, destroyItem detaches it again, and a null list gives
 * zero pages.
 */
package com.jalretor.homeblinddate.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的适配器：每页是列表中的一个View
 */
public class GuidePagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public GuidePagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key is its view, so identity comparison is enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
