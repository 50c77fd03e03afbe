/*
 * Replacement for the MaterialRefreshLayout library: a FrameLayout holding one list. A downward
 * drag while the list is at its top calls onRefresh; an upward drag while it is at its end calls
 * onRefreshLoadMore when load-more is on. finishRefresh / finishRefreshLoadMore end them.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

	private static final int TRIGGER_DISTANCE_DP = 64;
	private MaterialRefreshListener listener;
	private boolean loadMore;
	private boolean refreshing;
	private boolean loadingMore;
	private float downY;
	private final int touchSlop;
	private final float triggerDistance;

	public MaterialRefreshLayout(Context context) {
		this(context, null);
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
	}

	public void finishRefreshLoadMore() {
		loadingMore = false;
	}

	private boolean canPullDown() {
		View child = getChildAt(0);
		return child != null && !child.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View child = getChildAt(0);
		return loadMore && child != null && !child.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && canPullDown()) {
				return true;
			}
			if (dy < -touchSlop && canPullUp()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (dy >= triggerDistance && canPullDown()) {
				if (!refreshing && listener != null) {
					refreshing = true;
					listener.onRefresh(this);
				}
			} else if (dy <= -triggerDistance && canPullUp()) {
				if (!loadingMore && listener != null) {
					loadingMore = true;
					listener.onRefreshLoadMore(this);
				}
			}
			return true;
		}
		return true;
	}
}
