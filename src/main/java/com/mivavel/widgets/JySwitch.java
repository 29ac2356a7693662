/*
 * Draws a two-state toggle from three bitmaps. Each click flips the state, notifies an optional
 * OnStateChangeListener and redraws the view. The initial state comes from the switchState
 * attribute and defaults to on, and the view measures itself to the size of the off background.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivavel.R;

public class JySwitch extends View implements View.OnClickListener{

    private OnStateChangeListener listener;

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    private Bitmap bg_off, bg_on, btn;

    private boolean state;
    private float y;
    private float x_start, x_end;

    public JySwitch(Context context) {
        super(context);
        init(context, null);
    }

    public JySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.JySwitch);
        // Defaults to true when the attribute is absent or attrs is null.
        state = type.getBoolean(R.styleable.JySwitch_switchState, true);
        type.recycle();
        setState(state);
        bg_off = BitmapFactory.decodeResource(getResources(), R.mipmap.set_btn_switch_bg_close);
        bg_on = BitmapFactory.decodeResource(getResources(), R.mipmap.set_btn_switch_bg_open);
        btn = BitmapFactory.decodeResource(getResources(), R.mipmap.set_btn_switch);
        // Bitmap sizes are ints, so the halving truncates: a 60 px background and a 51 px knob
        // give y = 4. x_start reuses that gap as the left margin, and x_end leaves the same gap on
        // the right; for example, a width of 100 and a knob of 51 give 100 - 4 - 51 = 45.
        y = (bg_off.getHeight() - btn.getHeight()) / 2;
        x_start = y;
        x_end = bg_off.getWidth() - x_start - btn.getWidth();
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When on, it draws the on background with the knob at x_start; when off, it draws the off
        // background with the knob at x_end.
        if (state) {
            canvas.drawBitmap(bg_on, matrix, paint);
            canvas.drawBitmap(btn, x_start, y, paint);
        } else {
            canvas.drawBitmap(bg_off, matrix, paint);
            canvas.drawBitmap(btn, x_end, y, paint);
        }
    }

    private int measureWidth(int measureSpec) {
        // The measure spec is not consulted; the off background alone sets the size.
        return bg_off.getWidth();
    }

    private int measureHeight(int measureSpec) {
        return bg_off.getHeight();
    }

    public interface OnStateChangeListener {
        void onStateChange(JySwitch view, boolean checked);
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so the listener receives the new value;
        // invalidate then redraws.
        setState(!state);
        if (listener != null) {
            listener.onStateChange(this, state);
        }
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; callers other than onClick must call invalidate for the view to
     * redraw.
     */
    public void setState(boolean state) {
        this.state = state;
    }
}
