/*
 * Badge with a gender icon and an age number on a colored background, set from XML attributes and
 * updated through setAge and setGender. The icon and background come from their own attributes,
 * not from the gender attribute, which is stored but not drawn; setGender picks both from the
 * gender code. Only the two-argument constructor, called directly or through the one-argument one,
 * inflates the layout.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavel.R;

public class GenderAgeView extends LinearLayout {
	
	private ImageView img;
	private TextView txt;
	private LinearLayout root;
	
	private int gender;
	private int age;
	private int reference;
	private int background;

	public GenderAgeView(Context context) {
		this(context, null);
	}
	
	public GenderAgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.gender_age, this);
		img = (ImageView) findViewById(R.id.gender);
		txt = (TextView) findViewById(R.id.age);
		root = (LinearLayout) findViewById(R.id.root);
		
		//获取传入值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenderAgeView);
		// Defaults when attributes are absent: age 20, the male icon and the boy background.
		age = typedArray.getInteger(R.styleable.GenderAgeView_genderAge, 20);
		gender = typedArray.getInteger(R.styleable.GenderAgeView_genderAgeGender, 1);
		reference = typedArray.getResourceId(R.styleable.GenderAgeView_genderAgeIcon, R.mipmap.distance_icon_boy);
		background = typedArray.getResourceId(R.styleable.GenderAgeView_genderAgeIconBackground, R.drawable.gender_boy);
		typedArray.recycle();
		
		// Appending "" shows the integer as plain decimal text, e.g. 20 as "20".
		txt.setText(age+"");
		img.setImageResource(reference);
		root.setBackgroundResource(background);
	}
	
	public void setAge(int age) {
		txt.setText(age+"");
	}
	
	/**
	 * 0：隐藏 1：男 2：女
	 * @param gender
	 */
	public void setGender(int gender) {
		// Codes other than 0, 1 and 2 leave the view unchanged, and the gender field is not
		// updated.
		switch (gender) {
		case 0:
			// INVISIBLE keeps the view's space in the layout. Cases 1 and 2 show it again (rows are
			// recycled).
			setVisibility(INVISIBLE);
			break;
		case 1:
			setVisibility(VISIBLE);
			img.setImageResource(R.mipmap.distance_icon_boy);
			root.setBackgroundResource(R.drawable.gender_boy);
			break;
		case 2:
			setVisibility(VISIBLE);
			img.setImageResource(R.mipmap.distance_icon_girl);
			root.setBackgroundResource(R.drawable.gender_girl);
			break;
		}
	}
}
