package com.mivavel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右侧滑菜单
 *
 * Exactly three children, in this order: left menu, main screen, right menu. The menus keep
 * the width their layout_width asks for (give them a fixed width, e.g. 260dp); the main screen
 * fills the view. The left menu lies left of the main screen and the right menu right of it; the
 * whole strip scrolls to show one menu beside the part of the main screen that is left over.
 * While a menu is open, a tap on the visible part of the main screen closes it.
 */
public class SlideMenu extends ViewGroup {

	public static final int SCREEN_MENU = 0;
	public static final int SCREEN_MAIN = 1;
	public static final int SCREEN_MENU_RIGHT = 2;

	private Scroller scroller;
	private int currentScreen = SCREEN_MAIN;
	// a tap on the main screen started while a menu was open
	private boolean tapOnMain;

	public SlideMenu(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int widthSpec;
			if (i == SCREEN_MAIN) {
				widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			} else {
				widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
						child.getLayoutParams().width);
			}
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View left = getChildAt(SCREEN_MENU);
		View main = getChildAt(SCREEN_MAIN);
		View right = getChildAt(SCREEN_MENU_RIGHT);
		if (left != null) {
			left.layout(-left.getMeasuredWidth(), 0, 0, height);
		}
		if (main != null) {
			main.layout(0, 0, width, height);
		}
		if (right != null) {
			right.layout(width, 0, width + right.getMeasuredWidth(), height);
		}
		if (scroller.isFinished()) {
			scrollTo(getScrollXFor(currentScreen), 0);
		}
	}

	private int getScrollXFor(int screen) {
		View menu;
		switch (screen) {
		case SCREEN_MENU:
			menu = getChildAt(SCREEN_MENU);
			return menu == null ? 0 : -menu.getMeasuredWidth();
		case SCREEN_MENU_RIGHT:
			menu = getChildAt(SCREEN_MENU_RIGHT);
			return menu == null ? 0 : menu.getMeasuredWidth();
		default:
			return 0;
		}
	}

	private void snapTo(int screen) {
		currentScreen = screen;
		int dx = getScrollXFor(screen) - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) / 2 + 100);
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	// 每帧滚动一步
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	/** 打开左侧菜单 */
	public void openMenu() {
		snapTo(SCREEN_MENU);
	}

	/** 关闭左侧菜单 */
	public void closeMenu() {
		snapTo(SCREEN_MAIN);
	}

	/** 打开右侧菜单 */
	public void openMenuRight() {
		snapTo(SCREEN_MENU_RIGHT);
	}

	/** 关闭右侧菜单 */
	public void closeMenuRight() {
		snapTo(SCREEN_MAIN);
	}

	public boolean isMainScreenShowing() {
		return currentScreen == SCREEN_MAIN;
	}

	/**
	 * @return 0 左侧菜单, 1 主界面, 2 右侧菜单
	 */
	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			tapOnMain = !isMainScreenShowing() && isOnMain(ev.getX());
		}
		return tapOnMain;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return tapOnMain;
		case MotionEvent.ACTION_UP:
			if (tapOnMain && isOnMain(event.getX())) {
				snapTo(SCREEN_MAIN);
			}
			tapOnMain = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapOnMain = false;
			return true;
		}
		return tapOnMain;
	}

	private boolean isOnMain(float x) {
		View main = getChildAt(SCREEN_MAIN);
		float contentX = x + getScrollX();
		return main != null && contentX >= main.getLeft() && contentX < main.getRight();
	}
}
