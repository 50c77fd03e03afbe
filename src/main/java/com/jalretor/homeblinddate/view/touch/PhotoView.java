/*
 * Shows a picture through three matrices: mBaseMatrix fits it to the view, mSuppMatrix holds the
 * user's zoom and pan, and their product mDrawMatrix is what gets drawn. Touches pass through a
 * ScaleDragDetector, which calls back onScale, onDrag and onFling. Each change is made to
 * mSuppMatrix and then goes through applyMatrix, which first corrects the pan with checkBounds. A
 * fling runs as a FlingRunnable posted once per frame, and a new touch or fling cancels the one
 * running. Zoom stays between MIN_SCALE and MAX_SCALE of the fitted size.
 */
package com.jalretor.homeblinddate.view.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView that fits its picture in the view and lets the user zoom it with two fingers
 * (1x to 3x), drag it and fling it while zoomed. At 1x, or when dragged against an edge, the
 * parent (a ViewPager) may take the touch to turn the page.
 */
public class PhotoView extends ImageView implements OnGestureListener {

	/**
	 * Limits on mSuppMatrix's scale, relative to the fitted picture; 1 means fitted.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused by every getDisplayRect call, so a caller must read it before calling again.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private final GestureDetector mDetector;
	private final OverScroller mScroller;
	/**
	 * The fling now running, or null; a FlingRunnable stops once it is no longer this.
	 */
	private FlingRunnable mFling;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw with setImageMatrix, which applyMatrix sets.
		super.setScaleType(ScaleType.MATRIX);
		mScroller = new OverScroller(context);
		mDetector = new ScaleDragDetector(context);
		mDetector.setOnGestureListener(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts fitted and unzoomed.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fitting depends on the view size, so a resize also discards the zoom.
		resetMatrix();
	}

	/** Fits the picture to the centre of the view, unzoomed. */
	private void resetMatrix() {
		Drawable d = getDrawable();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// Until the view and the picture both have sizes, the base stays identity and the picture
		// is drawn at its own size.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			// CENTER scales uniformly so the whole picture fits, then centres it: a 2000x1000
			// picture in a 1000x1500 view becomes 1000x500 with 500 pixels above and below.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads the X scale of the user matrix alone, which is only ever scaled uniformly.
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** Keeps the picture covering the view where it is larger, centred where it is smaller. */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		// On an axis where the picture is smaller than the view it is centred; where larger, any
		// gap at an edge is closed. In a view 1000 wide, a picture 600 wide at left 100 gets dx =
		// 200 - 100 = 100, and one 2000 wide at left 50 gets dx = -50.
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		// The correction goes into mSuppMatrix so later drags and scales start from the bounded
		// position.
		mSuppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// Bounds are fixed before the draw matrix is rebuilt, so no out-of-bounds frame is drawn.
		checkBounds();
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a picture, touches get the normal ImageView handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				// Holds the pager off at the start of every gesture; onDrag hands the touch back
				// when the picture cannot move further.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A finger stops a running fling.
			cancelFling();
		}
		mDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// During a pinch, movement is handled by scaling about the focus point, so drags are
		// ignored.
		if (mDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
		// let the pager turn the page when the picture cannot move further that way
		RectF rect = getDisplayRect();
		ViewParent parent = getParent();
		if (parent != null && rect != null) {
			// Uses a half-pixel tolerance for rounding. The parent may intercept on any drag at
			// 1x, on a rightward drag (dx >= 1) with the left edge showing, or on a leftward drag
			// with the right edge showing.
			boolean atLeft = rect.left >= -0.5f;
			boolean atRight = rect.right <= getWidth() + 0.5f;
			if (getScale() <= MIN_SCALE || (atLeft && dx >= 1f) || (atRight && dx <= -1f)) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int w = getWidth(), h = getHeight();
		// Scroller coordinates are how far the picture is shifted past the view's top-left, so a
		// picture 3000 wide in a 1000 view has x from 0 to 2000. On an axis where it fits, min and
		// max equal the current value, so that axis stays still.
		int x = Math.round(-rect.left), y = Math.round(-rect.top);
		int maxX = rect.width() > w ? Math.round(rect.width() - w) : x;
		int minX = rect.width() > w ? 0 : x;
		int maxY = rect.height() > h ? Math.round(rect.height() - h) : y;
		int minY = rect.height() > h ? 0 : y;
		// Neither axis can move, so no fling is started.
		if (minX == maxX && minY == maxY) {
			return;
		}
		cancelFling();
		// Velocities arrive already negated by the detector, so a finger moving right lowers x and
		// moves the picture right.
		mScroller.fling(x, y, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
		mFling = new FlingRunnable(x, y);
		postOnAnimation(mFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the zoom: at scale 2.8 a factor of 1.2 would give 3.36, so the target is 3 and
		// the applied factor is 3 / 2.8, about 1.07.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		float factor = target / scale;
		// Scaling about the focus keeps the point between the fingers still; checkBounds then
		// pulls the picture back within bounds.
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private void cancelFling() {
		if (mFling != null) {
			removeCallbacks(mFling);
			mFling = null;
		}
		// Also stops the scroller, so a callback already posted sees it finished.
		mScroller.forceFinished(true);
	}

	private class FlingRunnable implements Runnable {
		private int mCurrentX, mCurrentY;

		FlingRunnable(int x, int y) {
			mCurrentX = x;
			mCurrentY = y;
		}

		@Override
		public void run() {
			// A cancelled or replaced runnable may still be posted; the identity check makes it
			// stop instead of fighting the new fling.
			if (mFling != this || !mScroller.computeScrollOffset()) {
				return;
			}
			int newX = mScroller.getCurrX();
			int newY = mScroller.getCurrY();
			// The scroller offset grows as the picture moves left, so the translation is the old
			// offset minus the new one; applyMatrix then clamps it to the bounds.
			mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
			applyMatrix();
			mCurrentX = newX;
			mCurrentY = newY;
			postOnAnimation(this);
		}
	}

	/**
	 * Turns touches into drag, fling and scale calls: pinches through the platform's
	 * ScaleGestureDetector, drags by the mean position of the fingers once past the touch slop.
	 */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		/**
		 * Both values come from the platform configuration, scaled to the screen density.
		 */
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastX, mLastY;

		ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float factor = detector.getScaleFactor();
							// A bad factor is skipped; returning false lets the detector keep
							// accumulating until it gets a usable event.
							if (Float.isNaN(factor) || Float.isInfinite(factor)) {
								return false;
							}
							if (mListener != null) {
								// Forwarded as it is; PhotoView clamps the resulting scale.
								mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
							}
							return true;
						}
					});
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		/** The mean position of the fingers, leaving out one that is going up. */
		private float[] meanPosition(MotionEvent ev) {
			// On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out and
			// the mean matches the fingers that stay. Fingers at (100,200) and (300,400) average
			// (200,300); lifting the second gives (100,200).
			int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float x = 0, y = 0;
			int n = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				if (i == skip) {
					continue;
				}
				x += ev.getX(i);
				y += ev.getY(i);
				n++;
			}
			// If no finger was counted, it falls back to the first pointer.
			return n == 0 ? new float[] { ev.getX(), ev.getY() } : new float[] { x / n, y / n };
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so isScaling is current when onDrag is
			// called.
			mScaleDetector.onTouchEvent(ev);
			float[] pos = meanPosition(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mIsDragging = false;
				mLastX = pos[0];
				mLastY = pos[1];
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The mean jumps when a finger is added or lifted; resetting the last position
				// keeps that jump from counting as a drag.
				mLastX = pos[0];
				mLastY = pos[1];
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = pos[0] - mLastX;
				float dy = pos[1] - mLastY;
				if (!mIsDragging) {
					// The last position is not updated before the slop is passed, so distance adds
					// up from the down point. With a slop of 24 and moves of 10 each, the drag
					// starts on the third move, which delivers 30 at once.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					if (mListener != null) {
						mListener.onDrag(dx, dy);
					}
					mLastX = pos[0];
					mLastY = pos[1];
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity();
					float vy = mVelocityTracker.getYVelocity();
					// A fling needs a drag and, on either axis, a speed of at least the platform
					// minimum; velocities are negated to match the scroller's offsets.
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity && mListener != null) {
						mListener.onFling(mLastX, mLastY, -vx, -vy);
					}
				}
				// fall through: the gesture is over
			case MotionEvent.ACTION_CANCEL:
				// ACTION_UP also reaches here, so the tracker is released whenever a gesture ends.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mIsDragging = false;
				break;
			default:
				break;
			}
			return true;
		}
	}
}
