/*
 * Shows a percentage figure over a coloured badge background. The first value and badge come from
 * XML attributes, defaulting to 80 and the green badge, and setValue recolours the badge according
 * to the value.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavel.R;

public class MatchValue extends RelativeLayout {

    private RelativeLayout root;

    private TextView percent;

    private int value, reference;

    public MatchValue(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout (the one-argument constructor comes here too). setValue needs root and
     * percent.
     */
    public MatchValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.match_value, this);

        root = (RelativeLayout) findViewById(R.id.match_value_root);
        percent = (TextView) findViewById(R.id.match_value_degree);

        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MatchValue);
        value = type.getInteger(R.styleable.MatchValue_matchValue, 80);
        reference = type.getResourceId(R.styleable.MatchValue_matchValueIcon, R.mipmap.distance_icon_match_green);
        type.recycle();
        root.setBackgroundResource(reference);
        // Appending "" turns the int into its text.
        percent.setText(value + "");
    }

    public void setValue(int value) {
        // Bands: 30 or below is red, 31 to 50 is blue, and above 50 is green; for example, 45
        // gives blue. The value is shown but not stored in the value field.
        if (value <= 30) {

            root.setBackgroundResource(R.mipmap.distance_icon_match_red);
        } else if (value > 30 && value <= 50) {
            root.setBackgroundResource(R.mipmap.distance_icon_match_blue);
        } else {
            root.setBackgroundResource(R.mipmap.distance_icon_match_green);
        }
        percent.setText(value + "");
    }
}
