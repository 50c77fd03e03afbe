/*
 * Draws the ImageView's drawable itself and never calls ImageView's onDraw, so the scale type has
 * no effect. onDraw takes a bitmap from getBitmap and scales it to cover the largest circle inside
 * the padding. It paints that circle through a BitmapShader and strokes the ring over its edge.
 * getBitmap keeps the last drawable and its bitmap in two fields, so conversion happens only when
 * the drawable object changes.
 */
package com.jalretor.homeblinddate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalretor.homeblinddate.R;

/**
 * An ImageView drawn as a circle, centre-cropped, with an optional ring around it
 * (attributes border_width and border_color).
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused every frame; setScale resets it on each draw, so no earlier transform carries over.
	 */
	private final Matrix mShaderMatrix = new Matrix();

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;

	/**
	 * Compared by identity in getBitmap to tell whether mBitmap still matches the current
	 * drawable.
	 */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		// The stroke style makes the ring an outline; its width and colour are set in onDraw.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn until layout gives the content area a size.
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// The larger factor makes the bitmap cover the circle's square and crops the other
			// side. For a 200x100 bitmap and radius 50, max(0.5, 1) is 1. The bitmap is shifted
			// 100 left and 50 up from the centre, so its middle 100 columns show.
			float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
					cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			// The image stops mBorderWidth inside the edge, leaving room for the ring.
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke spreads half its width on each side of the path. At radius - width/2 the
			// ring spans from radius - width to radius, so it meets the image's edge exactly.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/** The drawable as a bitmap, made again only when the drawable changes. */
	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable == mShaderDrawable && mBitmap != null) {
			return mBitmap;
		}
		mShaderDrawable = drawable;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			mBitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without a size, such as a plain colour, are drawn at the view's size. The
			// size is at least 1x1, so createBitmap gets valid dimensions.
			int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
			int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
			mBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(canvas);
		}
		return mBitmap;
	}
}
