/*
 * Stacks a text header, a ListView it creates itself, and a text footer added as the list's last
 * row. It turns gestures and scrolling into two requests to an OnPullDownListener: onRefresh from
 * a downward pull at the top of the list, and onMore from a footer tap or, with auto fetch on,
 * from scrolling near the end. The header grows by half the finger's travel; a release after it
 * reaches refreshHeight holds it there, in the refreshing state, until notifyDidRefresh. The flags
 * loaded and loadingMore and headerState keep the requests apart: no load-more before the first
 * load, during another load-more or during a refresh, and no pull while either request is running.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView容器
 *
 * Owns its ListView (getListView()). Pulling down at the top and releasing calls onRefresh; the
 * footer row "更多" calls onMore when clicked, or by itself when auto fetch is on and the list is
 * scrolled to its end. The owner reports back with notifyDidLoad (first load), notifyDidRefresh
 * and notifyDidMore. A scroll listener set on the ListView is chained, so auto fetch keeps
 * working when the owner installs its own.
 */
public class PullDownView extends LinearLayout {

	/**
	 * Header stages: NORMAL idle, PULL dragged short of the threshold, RELEASE dragged past it,
	 * REFRESHING waiting for notifyDidRefresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private TextView headerView;
	private PullListView listView;
	private TextView footerView;

	/**
	 * 60 dp: the header height a pull must reach (120 dp of finger travel at half rate), and the
	 * height held while refreshing.
	 */
	private int refreshHeight;
	private int touchSlop;
	private float downY;
	/**
	 * Set once a move qualifies as a pull; it lasts until up or cancel.
	 */
	private boolean pulling;
	private int headerState = STATE_NORMAL;

	// 首次加载是否完成
	private boolean loaded;
	// 是否正在加载更多
	private boolean loadingMore;
	private boolean autoFetchMore;
	private int autoFetchIndex = 1;
	/**
	 * Last scroll state reported by the list; auto fetch acts only while it is not idle.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private OnPullDownListener mOnPullDownListener;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		listView = new PullListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.GRAY);
		footerView.setMinHeight((int) (48 * density));
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// 在setAdapter之前加入footer
		listView.addFooterView(footerView, null, false);

		// Initial texts: header idle, and footer showing loading because loaded starts false.
		updateHeader(STATE_NORMAL);
		updateFooter();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 是否在滚动到底部时自动加载更多
	 *
	 * @param enable 自动加载
	 * @param index  fetch when the last visible row is at most index rows from the end (the
	 *               footer counts, so 1 means when the footer shows)
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		autoFetchIndex = index;
		// Only the footer text changes now; the new index applies from the next scroll callback.
		updateFooter();
	}

	/** 首次加载完成 */
	public void notifyDidLoad() {
		loaded = true;
		updateFooter();
	}

	/** 刷新完成 */
	public void notifyDidRefresh() {
		loaded = true;
		// Collapses the header, returns it to idle and marks the first load done, which enables
		// load-more.
		setHeaderHeight(0);
		updateHeader(STATE_NORMAL);
		updateFooter();
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		loadingMore = false;
		updateFooter();
	}

	private void fetchMore() {
		// While loadingMore is set, the request is dropped, so onMore is never issued again before
		// notifyDidMore.
		if (!loaded || loadingMore || headerState == STATE_REFRESHING) {
			return;
		}
		loadingMore = true;
		updateFooter();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onMore();
		}
	}

	private void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!autoFetchMore || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// 只有footer时不加载
		if (totalItemCount <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
			return;
		}
		// Fires once the last visible position passes totalItemCount − autoFetchIndex; with 20
		// rows plus the footer (total 21) and index 1, it fires when the footer is visible, since
		// 20 + 1 > 20.
		if (firstVisibleItem + visibleItemCount > totalItemCount - autoFetchIndex) {
			fetchMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception starts only when a move qualifies as a pull; until then the list gets the
		// events and scrolls normally.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent, and startPull has
			// already set pulling.
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also receives gestures that no child consumed; consuming ACTION_DOWN makes the following
		// moves arrive here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// A gesture that reaches this view without interception must still pass startPull
			// before it pulls.
			if (!pulling && !startPull(dy)) {
				return true;
			}
			// The header is half of dy, so a 150 px drag shows a 75 px header; moving back above
			// the start shrinks it to 0 but keeps the pull going.
			setHeaderHeight(dy > 0 ? (int) (dy / 2) : 0);
			updateHeader(dy / 2 >= refreshHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// A release short of the threshold collapses the header; otherwise the header
				// stays at refreshHeight until notifyDidRefresh.
				if (headerState == STATE_RELEASE) {
					setHeaderHeight(refreshHeight);
					updateHeader(STATE_REFRESHING);
					if (mOnPullDownListener != null) {
						mOnPullDownListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
					updateHeader(STATE_NORMAL);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean startPull(float dy) {
		// The move must pass touch slop downward, so small or upward moves leave the list to
		// scroll.
		if (headerState == STATE_REFRESHING || loadingMore || dy <= touchSlop) {
			return false;
		}
		// The list is at its top when it is empty, or when its first row shows in full at the top
		// padding.
		boolean atTop = listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
		pulling = atTop;
		return atTop;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		// Skipping an unchanged height avoids a layout request on every move event.
		if (lp.height != height) {
			lp.height = height;
			headerView.setLayoutParams(lp);
		}
	}

	private void updateHeader(int state) {
		headerState = state;
		switch (state) {
		case STATE_RELEASE:
			headerView.setText("松开后刷新");
			break;
		case STATE_REFRESHING:
			headerView.setText("正在刷新…");
			break;
		default:
			headerView.setText("下拉刷新");
			break;
		}
	}

	private void updateFooter() {
		// Shows loading both before the first load and during a load-more.
		if (!loaded || loadingMore) {
			footerView.setText("加载中…");
		} else if (autoFetchMore) {
			footerView.setText("加载更多");
		} else {
			footerView.setText("点击加载更多");
		}
	}

	/**
	 * ListView that keeps its own scroll listener and passes every event on to the one set by
	 * the owner.
	 */
	private class PullListView extends ListView implements AbsListView.OnScrollListener {

		private OnScrollListener outListener;

		PullListView(Context context) {
			super(context);
			// The superclass setter installs this object as the list's listener; the overridden
			// setter only stores the owner's listener, so the owner cannot replace this one.
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			outListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			// Records the state that onListScroll reads, then forwards it.
			scrollState = state;
			if (outListener != null) {
				outListener.onScrollStateChanged(view, state);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (outListener != null) {
				outListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// Auto fetch is checked after the owner's listener has seen the event.
			onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
