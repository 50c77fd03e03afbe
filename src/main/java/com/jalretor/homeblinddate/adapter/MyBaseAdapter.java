/*
 * Base for list adapters that bind one item type to one row layout: getView inflates a new row or
 * reuses a recycled one, gets its ViewHolder and hands the item, the list and the position to the
 * subclass's convert.
 */
package com.jalretor.homeblinddate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalretor.homeblinddate.view.ViewHolder;

import java.util.List;

/**
 * An adapter over a list and one item layout; subclasses fill each row in convert().
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	private final int mLayoutId;

	public MyBaseAdapter(Context context, List<T> list, int layoutId) {
		mContext = context;
		mList = list;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the holder stored as its tag, so each inflated row must carry its
		// ViewHolder as tag for this cast to work.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convert(holder, getItem(position), mList, position);
		return convertView;
	}

	protected abstract void convert(ViewHolder holder, T item, List<T> list, int position);
}
