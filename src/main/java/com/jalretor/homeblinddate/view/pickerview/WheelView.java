/*
 * Draws a vertical picker of text rows and moves it by a pixel scroll position. Drags and flings
 * feed setScrollPos, which clamps the position, works out the current item by rounding and
 * notifies change listeners. computeScroll drives the Scroller each frame. Once a fling ends with
 * no finger down, it animates to the exact item and then reports that the scroll has finished.
 * scrollPos and currentItem must agree, so setScrollPos changes them together and setAdapter
 * resets them together.
 */
package com.jalretor.homeblinddate.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the items of a WheelAdapter, the current one in the middle. It scrolls
 * by drag and fling, always comes to rest on an item, and tells its listeners when the current
 * item changes and when a scroll starts and finishes.
 */
public class WheelView extends View {

	/**
	 * Sets only the preferred height of five rows; onDraw works out how many rows to draw from the
	 * actual height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFAAAAAA;
	private static final int COLOR_LINE = 0xFFDDDDDD;

	private WheelAdapter adapter;
	/**
	 * After setScrollPos this is always Math.round(scrollPos / itemHeight); listeners only see it
	 * change there.
	 */
	private int currentItem = 0;
	/** Scroll position in pixels: item i is in the middle at i * itemHeight. */
	private int scrollPos = 0;
	private final int itemHeight;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled on up or cancel, so it is null
	 * between gestures.
	 */
	private VelocityTracker velocityTracker;
	private float lastY;
	/**
	 * scrolling is true from ACTION_DOWN until computeScroll has settled on an item; touching
	 * holds off that settling while a finger is down.
	 */
	private boolean scrolling = false;
	private boolean touching = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		// Rows are 40dp and text is 18sp, so the text follows the user's font scale but the rows
		// do not; the divider is at least one pixel wide.
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(18 * scaled);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1, density));
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Stops any fling so it cannot move the new list; the position returns to 0 without
		// calling change listeners.
		scroller.forceFinished(true);
		currentItem = 0;
		scrollPos = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (getCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		// Clamps the index, so 12 in a 10-item list becomes 9. Listeners fire through setScrollPos
		// if the item changes, and no settle animation follows because the position is already
		// exact.
		setScrollPos(Math.max(0, Math.min(index, getCount() - 1)) * itemHeight);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void setScrollPos(int pos) {
		// The valid range is 0 to (count - 1) * itemHeight; with an empty adapter that is just 0.
		int max = Math.max(0, getCount() - 1) * itemHeight;
		scrollPos = Math.max(0, Math.min(pos, max));
		// Picks the nearest item: with itemHeight 120, position 170 gives 1.42, so item 1, and 190
		// gives 1.58, so item 2.
		int item = Math.round((float) scrollPos / itemHeight);
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (adapter != null) {
			// The width fits the longest item plus two more characters, measured with one wide
			// sample character.
			width = Math.max(width, (int) (textPaint.measureText("宽") * (adapter.getMaximumLength() + 2)));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// The two lines frame the middle row, where the current item is drawn.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// ascent is negative, so subtracting this average from y centres the text vertically on y.
		float textOffset = (textPaint.ascent() + textPaint.descent()) / 2f;
		// Rows drawn on each side of the current one, plus one so that a partly scrolled row at
		// the edge still shows; a height of five rows gives 5 / 2 + 1 = 3.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			// Row i sits i * itemHeight down the list, shifted by the scroll position; the current
			// row lands on centerY when scrollPos is exact.
			float y = centerY + i * itemHeight - scrollPos;
			textPaint.setColor(i == currentItem ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawText(text, centerX, y - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps parents such as scroll views from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A finger catches a running fling or settle; scrolling stays true across it, so
			// onScrollingStarted fires once per scroll.
			scroller.forceFinished(true);
			touching = true;
			lastY = event.getY();
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down (positive dy) lowers the position, showing earlier items. lastY moves
			// only by the whole pixels used, so fractions carry over: moving from 100 to 103.7
			// uses 3 and keeps 0.7.
			int dy = (int) (event.getY() - lastY);
			if (dy != 0) {
				setScrollPos(scrollPos - dy);
				lastY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Velocity is in pixels per second and is negated because finger and position move in
			// opposite directions. invalidate then makes computeScroll follow the bounded fling
			// and settle afterwards.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, (getCount() - 1) * itemHeight);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Called during drawing: while the scroller runs, its position is applied and another
		// frame is requested.
		if (scroller.computeScrollOffset()) {
			setScrollPos(scroller.getCurrY());
			postInvalidate();
		} else if (scrolling && !touching) {
			// After the fling, currentItem is already the nearest row, so this snaps to it over
			// 200 ms; the next pass finds the position exact and reports the end of the scroll.
			int target = currentItem * itemHeight;
			if (scrollPos != target) {
				// come to rest on the nearest item
				scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
				postInvalidate();
			} else {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
		}
	}
}
