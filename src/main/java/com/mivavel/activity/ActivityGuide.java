/*
 * Shows a first-run guide in a ViewPager, one text page per entry of GUIDE_TEXTS. The button
 * advances one page. On the last page it instead writes isFirstIn = false to the first_start
 * preferences and opens the login screen. Each page change relabels the button.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.emoji.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时的引导页，看完后记下已启动过，进入登录
 */
public class ActivityGuide extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * File that holds the isFirstIn flag; any reader must use this name and that key to see the
	 * value.
	 */
	private static final String PREFERENCE_NAME = "first_start";
	private static final String[] GUIDE_TEXTS = { "看看身边的人\n找到志趣相投的朋友",
			"拍下旅途的风景\n给照片加上标签", "关注感兴趣的人\n随时和他们聊天" };

	private ViewPager pager;
	private Button btn_next;
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.act_guide_pager);
		btn_next = (Button) findViewById(R.id.act_guide_next);
		// Pages follow GUIDE_TEXTS, and the last-page checks use pages.size(), so adding a text
		// adds a page with no other change.
		for (String text : GUIDE_TEXTS) {
			TextView tv = new TextView(this);
			tv.setText(text);
			tv.setTextSize(22);
			tv.setGravity(Gravity.CENTER);
			pages.add(tv);
		}
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(this);
		// Labels the button for page 0 before any page change is reported.
		updateButton(0);
	}

	/**
	 * 下一页；最后一页时进入登录
	 */
	public void next(View view) {
		int current = pager.getCurrentItem();
		// With three pages, pages 0 and 1 advance and page 2 leaves the guide.
		if (current < pages.size() - 1) {
			pager.setCurrentItem(current + 1);
		} else {
			enter();
		}
	}

	private void enter() {
		// 记下已经启动过，以后不再显示引导页
		SharedPreferences.Editor editor = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit() stores the flag before the login screen starts; finish() then takes the guide
		// off the back stack.
		editor.commit();
		startActivity(new Intent(this, ActivityLogin.class));
		finish();
	}

	private void updateButton(int position) {
		btn_next.setText(position == pages.size() - 1 ? "立即体验" : "下一页");
	}

	@Override
	public void onPageSelected(int position) {
		updateButton(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
