/*
 * Shows a bottom confirmation popup with a title and positive and negative text buttons, and
 * reports which button was tapped through PopClickListener before it dismisses. Its setters return
 * the window itself, so the title, texts, colours and listener can be chained before show is
 * called.
 */
package com.mivavel.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivavel.R;

public class JyPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Codes passed to popClick so the listener can tell the two buttons apart.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;
    private View popView;
    private BoldTextView title;
    private BoldTextView positive, negative;
    private View root;
    private Activity context;

    private PopClickListener popClickListener;

    public JyPopWindow(Activity context) {
        super(context);
        this.context = context;
        popView = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
        title = (BoldTextView) popView.findViewById(R.id.pop_title);
        positive = (BoldTextView) popView.findViewById(R.id.pop_positive);
        negative = (BoldTextView) popView.findViewById(R.id.pop_negative);
        root = popView.findViewById(R.id.pop_root);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        // The root covers the area around the panel, and tapping it dismisses without notifying
        // the listener.
        root.setOnClickListener(this);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // A background drawable lets setOutsideTouchable take effect on older Android versions,
        // where PopupWindow ignores outside touches without one.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.pop_dark_bg));
        setBackgroundDrawable(dw);
    }

    /**
     * Colours are packed ARGB ints, the form TextView.setTextColor takes.
     */
    public JyPopWindow setPositiveTextColor(int color) {
        positive.setTextColor(color);
        return this;
    }

    public JyPopWindow setNegativeTextColor(int color) {
        negative.setTextColor(color);
        return this;
    }

    public JyPopWindow setPositiveText(String content) {
        positive.setText(content);
        return this;
    }

    public JyPopWindow setNegativeText(String content) {
        negative.setText(content);
        return this;
    }

    public JyPopWindow setTitle(String title) {
        this.title.setText(title);
        return this;
    }

    /**
     * Anchors to the first child of the activity's content frame, which must exist, and pins the
     * popup to the bottom edge at full width.
     */
    public void show() {
        View content = context.findViewById(android.R.id.content);
        View view = ((ViewGroup) content).getChildAt(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Each button calls popClick before dismiss, so setPopClickListener must have been called
        // before either button is tapped.
        switch (v.getId()) {
            case R.id.pop_root:
                dismiss();
                break;
            case R.id.pop_positive:
                popClickListener.popClick(BUTTON_POSITIVE);
                dismiss();
                break;
            case R.id.pop_negative:
                popClickListener.popClick(BUTTON_NEGATIVE);
                dismiss();
                break;
        }
    }

    public JyPopWindow setPopClickListener(PopClickListener popClickListener) {
        this.popClickListener = popClickListener;
        return this;
    }

    public interface PopClickListener {
        void popClick(int which);
    }
}
