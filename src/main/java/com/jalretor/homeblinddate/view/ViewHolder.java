/*
 * Caches a layout's child views by id. It tags the layout root with itself, so an adapter can get
 * it back from a recycled view with getTag.
 */
package com.jalretor.homeblinddate.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of one inflated layout, looked up once each by id.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();

	private final View mConvertView;

	public ViewHolder(View convertView) {
		mConvertView = convertView;
		convertView.setTag(this);
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found stores null, so the lookup is simply tried again on the next
		// call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setBackgroundResource(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}
}
