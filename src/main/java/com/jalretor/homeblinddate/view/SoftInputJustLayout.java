package com.jalretor.homeblinddate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard takes height from it (the
 * window resizes the layout) and when it gives the height back.
 */
public class SoftInputJustLayout extends RelativeLayout {

	private OnSizeChangedListener mListener;
	/** The tallest height seen: the layout's height without the keyboard. */
	private int mMaxHeight = 0;

	public SoftInputJustLayout(Context context) {
		super(context);
	}

	public SoftInputJustLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftInputJustLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			// a new orientation: its keyboard-free height is measured again
			mMaxHeight = 0;
		}
		// The tallest height seen so far is the keyboard-free reference for the comparison below.
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// oldh of 0 is the first layout, not a keyboard.
		if (oldh == 0 || h == oldh || mListener == null) {
			return;
		}
		// A keyboard takes far more than a few pixels; smaller changes are not counted as one.
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		// At density 3 the threshold is 300 px. The layout counts as covered while it is more than
		// that below its tallest height.
		mListener.onSizeChange(mMaxHeight - h > threshold);
	}

	public interface OnSizeChangedListener {
		/**
		 * @param isChanged true while the soft keyboard takes height, false once it is gone
		 */
		void onSizeChange(boolean isChanged);
	}
}
