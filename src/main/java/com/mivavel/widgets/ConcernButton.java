package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivavel.R;

/**
 * Follow button whose icon, text, colours and background reflect one of four states.
 */
public class ConcernButton extends RelativeLayout {
	
	private ImageView iv;
	private BoldTextView tv;
	
	private int state ;
	
	private static final int CONCERN_ADD = 2;
	private static final int CONCERN_ALREADY = 1;
	private static final int CONCERN_TOGETHER = 3;
	private static final int CONCERN_NO = 0;

	public ConcernButton(Context context) {
		this(context, null);
	}
	
	public ConcernButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor (and the one-argument one, through it) inflates the layout. Views
		// built with the three-argument one have no iv or tv, and setState would fail on them.
		LayoutInflater.from(context).inflate(R.layout.concern_btn, this);
		iv = (ImageView) findViewById(R.id.concern_btn_img);
		tv = (BoldTextView) findViewById(R.id.concern_btn_tv);
		//获取传入的值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConcernButton);
		// If the attribute is absent the value is 0, the "+关注" look.
		state = typedArray.getInteger(R.styleable.ConcernButton_concernState, 0);
		typedArray.recycle();
		setState(state);
	}
	
	public ConcernButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * 设置关注状态
	 * 0,2:无关注(+关注)
	 * 1:已关注
	 * 3:相互关注
	 * @param state
	 */
	public void setState(int state) {
		switch (state) {
		case CONCERN_NO:
		case CONCERN_ADD:
			iv.setImageResource(R.mipmap.friends_icon_concern_add);
			tv.setText(R.string.concern_add);
			tv.setTextColor(getResources().getColor(R.color.friend_add));
			setBackgroundResource(R.drawable.concern_btn_add);
			break;
		case CONCERN_ALREADY:
			iv.setImageResource(R.mipmap.friends_icon_concern_already);
			tv.setText(R.string.concern_already);
			tv.setTextColor(getResources().getColor(R.color.friend_already));
			setBackgroundResource(R.drawable.concern_btn_already);
			break;
		case CONCERN_TOGETHER:
			iv.setImageResource(R.mipmap.friends_icon_concern_together);
			tv.setText(R.string.concern_together);
			tv.setTextColor(getResources().getColor(R.color.friend_together));
			setBackgroundResource(R.drawable.concern_btn_together);
			break;

		// An unknown value leaves the appearance unchanged but is still stored and returned by
		// getState.
		default:
			break;
		}
		this.state = state;
	}
}
