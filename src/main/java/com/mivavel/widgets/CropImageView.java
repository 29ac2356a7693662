/*
 * Shows a picture fitted inside the view and lets the user move and resize a fixed-aspect crop
 * rectangle over it, then renders that rectangle into a bitmap of the requested output size. The
 * rectangle is kept in picture pixels, and onDraw and onTouchEvent convert to and from view pixels
 * with the shared fit scale and centring offsets. setDrawable must come first: it fixes the
 * picture size, the output size and the starting rectangle, and until then drawing does nothing,
 * touch returns false and getCropImage returns null. Drags go to moveFrame and pinches to
 * scaleFrame, and both keep the rectangle inside the picture.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 图片裁剪
 *
 * Shows the picture scaled to fit the view with a crop frame over it. The frame keeps the aspect
 * of the size given to setDrawable; drag it to move it, pinch to resize it. getCropImage returns
 * the framed part of the picture scaled to that size.
 */
public class CropImageView extends View {

	private Drawable drawable;
	// 图片尺寸（图片坐标）
	private int imgWidth, imgHeight;
	// 输出尺寸
	private int cropWidth, cropHeight;
	// 裁剪框（图片坐标）
	private final RectF frame = new RectF();

	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector scaleDetector;
	/**
	 * Last pointer position in view pixels; each move event's drag delta is measured from it.
	 */
	private float lastX, lastY;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Black at alpha 0x99 dims the picture outside the frame while leaving it visible.
		shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		// A 2 dp stroke converted with screen density, so the border looks equally wide on any
		// screen.
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is relative to the previous scale event, so scaleFrame applies
				// it to the frame's current size.
				scaleFrame(detector.getScaleFactor());
				return true;
			}
		});
	}

	/**
	 * 设置图片和裁剪尺寸
	 *
	 * @param drawable the picture
	 * @param width    width of the cropped picture
	 * @param height   height of the cropped picture
	 */
	public void setDrawable(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		cropWidth = width;
		cropHeight = height;
		// A bitmap's own pixel size is used when there is one; other drawables use their intrinsic
		// size, or the output size when they report none.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			imgWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
			imgHeight = ((BitmapDrawable) drawable).getBitmap().getHeight();
		} else {
			imgWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			imgHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		}
		// 初始裁剪框：图片内最大的居中框
		float scale = Math.min((float) imgWidth / width, (float) imgHeight / height);
		// Example: a 1000×800 picture with a 400×400 output gives scale min(2.5, 2) = 2, so the
		// frame is 800×800 at left 100, top 0.
		float fw = width * scale;
		float fh = height * scale;
		frame.set((imgWidth - fw) / 2, (imgHeight - fh) / 2, (imgWidth + fw) / 2, (imgHeight + fh) / 2);
		invalidate();
	}

	/**
	 * 获取裁剪后的图片
	 *
	 * @return the framed part, cropWidth × cropHeight, or null when no picture was set
	 */
	public Bitmap getCropImage() {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scale is applied before translate, so the shift is in picture units; with frame left
		// 100, width 800 and output 400, picture x 100 maps to 0 and x 900 maps to 400.
		canvas.scale(cropWidth / frame.width(), cropHeight / frame.height());
		canvas.translate(-frame.left, -frame.top);
		// Bounds match the picture size, as in onDraw; the canvas matrix does all the scaling.
		drawable.setBounds(0, 0, imgWidth, imgHeight);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 图片到视图的缩放比例 */
	private float getScale() {
		// Fit-inside scale, the smaller of the two ratios; e.g. a 1080×1920 view and a 1000×800
		// picture give 1.08.
		return Math.min((float) getWidth() / imgWidth, (float) getHeight() / imgHeight);
	}

	private float getOffsetX() {
		return (getWidth() - imgWidth * getScale()) / 2;
	}

	private float getOffsetY() {
		// Centres the scaled picture; in the example above the X offset is 0 and the Y offset is
		// (1920 − 864) / 2 = 528.
		return (getHeight() - imgHeight * getScale()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = getScale();
		float ox = getOffsetX();
		float oy = getOffsetY();
		canvas.save();
		canvas.translate(ox, oy);
		canvas.scale(scale, scale);
		drawable.setBounds(0, 0, imgWidth, imgHeight);
		drawable.draw(canvas);
		canvas.restore();

		// Frame corners in view pixels, using the same scale and offsets that placed the picture.
		float left = ox + frame.left * scale;
		float top = oy + frame.top * scale;
		float right = ox + frame.right * scale;
		float bottom = oy + frame.bottom * scale;
		// 裁剪框外变暗
		canvas.drawRect(0, 0, getWidth(), top, shadePaint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
		// The side bands cover only the frame's height, so they do not overlap the full-width top
		// and bottom bands.
		canvas.drawRect(0, top, left, bottom, shadePaint);
		canvas.drawRect(right, top, getWidth(), bottom, shadePaint);
		canvas.drawRect(left, top, right, bottom, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawable == null) {
			return false;
		}
		// The scale detector sees every event so it can follow the pointers even during a drag.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags apply only with one finger and no pinch in progress; view-pixel deltas are
			// divided by the fit scale to get picture pixels.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float scale = getScale();
				moveFrame((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
			}
			// Updated on every move, even when no drag is applied, so the next delta starts from
			// the latest position.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	private void moveFrame(float dx, float dy) {
		// Clamps the delta so the frame stays inside the picture; e.g. a frame at left 10 can move
		// at most 10 to the left.
		dx = Math.max(-frame.left, Math.min(imgWidth - frame.right, dx));
		dy = Math.max(-frame.top, Math.min(imgHeight - frame.bottom, dy));
		frame.offset(dx, dy);
		invalidate();
	}

	private void scaleFrame(float factor) {
		// 最大为图片内最大的框，最小为其四分之一
		float max = Math.min(imgWidth / (float) cropWidth, imgHeight / (float) cropHeight);
		// Size is measured as picture pixels per output pixel and kept between a quarter of max
		// and max; for a 1000×800 picture and a 400×400 output, max is 2, so the frame side stays
		// within 200..800.
		float scale = frame.width() / cropWidth * factor;
		scale = Math.max(max / 4, Math.min(max, scale));
		float cx = frame.centerX();
		float cy = frame.centerY();
		float fw = cropWidth * scale;
		float fh = cropHeight * scale;
		// After resizing around its centre, the centre is pushed inward so the frame stays inside
		// the picture.
		cx = Math.max(fw / 2, Math.min(imgWidth - fw / 2, cx));
		cy = Math.max(fh / 2, Math.min(imgHeight - fh / 2, cy));
		frame.set(cx - fw / 2, cy - fh / 2, cx + fw / 2, cy + fh / 2);
		invalidate();
	}
}
