/*
 * Draws a grey ring, a green arc that sweeps progress out of 100 clockwise from the top, and the
 * percentage centred inside. Every size comes from the smaller side of the padded area, so the
 * drawing scales with the view; setProgress clamps its input and redraws.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度（匹配度）
 *
 * A ring filled clockwise from the top by progress out of 100, with "progress%" in the middle.
 */
public class DonutProgress extends View {

	private static final int MAX = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public DonutProgress(Context context) {
		super(context);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		textPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Keeps the sweep between none and a full circle; e.g. 130 becomes 100 and −5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the side, and the radius leaves half a stroke so the outer edge
		// touches the padded square; e.g. size 200 gives stroke 20 and radius 90.
		float stroke = size / 10f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = (size - stroke) / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		ringPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		canvas.drawOval(oval, ringPaint);
		// −90 degrees is the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
		textPaint.setTextSize(size / 4f);
		// Ascent is negative and descent positive, so this baseline centres the text vertically on
		// cy.
		float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", cx, baseline, textPaint);
	}
}
