/*
 * Adds a header above and a footer below the AdapterView inflated inside it (the last one if there
 * are several); both panels have zero height until pulled. A move past touch slop, downward when
 * the list is at its top or upward when it is at its bottom, takes over the gesture; the matching
 * panel grows by half the finger's travel. A release once that height reaches refreshHeight holds
 * the panel there and calls its listener. No new pull starts until the owner calls the matching
 * complete method. pull records which panel the current gesture drives, and headerState and
 * footerState record each panel's stage.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载
 *
 * Wraps the ListView or GridView declared inside it in XML. Pulling down when the list is at its
 * top shows a header and, once pulled far enough and released, calls onHeaderRefresh; pulling up
 * at the bottom does the same with a footer and onFooterRefresh. The owner ends a refresh with
 * onHeaderRefreshComplete / onFooterRefreshComplete (also allowed from inside the listener).
 */
public class PullToRefreshView extends LinearLayout {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Which panel the current gesture drives; cleared on ACTION_DOWN and on release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private LinearLayout headerView;
	private TextView headerText;
	private TextView headerTime;
	private LinearLayout footerView;
	private TextView footerText;
	private AdapterView<?> adapterView;

	/**
	 * 60 dp: the panel height that arms a refresh (at half finger travel), and the height held
	 * while refreshing.
	 */
	private int refreshHeight;
	private int touchSlop;
	private float downY;
	private int pull = PULL_NONE;
	private int headerState = STATE_NORMAL;
	private int footerState = STATE_NORMAL;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new LinearLayout(context);
		headerView.setOrientation(VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerTime.setTextSize(12);
		// The update-time line stays hidden until a refresh completes with a non-null time.
		headerTime.setVisibility(View.GONE);
		headerView.addView(headerText);
		headerView.addView(headerTime);

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setTextColor(Color.GRAY);
		footerView.addView(footerText);
		updateHeader(STATE_NORMAL);
		updateFooter(STATE_NORMAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the AdapterView can be found here; height 0
		// with weight 1 makes it fill the space the panels leave.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				adapterView = (AdapterView<?>) child;
				child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		// The header goes in at index 0 and the footer last, giving the order header, XML
		// children, footer.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 头部刷新结束
	 */
	public void onHeaderRefreshComplete() {
		// Also used to cancel a pull released short of the threshold.
		setHeight(headerView, 0);
		updateHeader(STATE_NORMAL);
	}

	/**
	 * 头部刷新结束，显示最后更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		headerTime.setText(lastUpdated);
		// A null time hides the line; any other value is shown under the header text.
		headerTime.setVisibility(lastUpdated != null ? View.VISIBLE : View.GONE);
		onHeaderRefreshComplete();
	}

	/**
	 * 底部加载结束
	 */
	public void onFooterRefreshComplete() {
		setHeight(footerView, 0);
		updateFooter(STATE_NORMAL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// startPull sets pull when this move begins a pull, and true then sends the rest of
			// the gesture to onTouchEvent.
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// A gesture that reaches this view without interception must still qualify through
			// startPull.
			if (pull == PULL_NONE && !startPull(dy)) {
				return true;
			}
			// The panel is half of the travel in the pull's direction; e.g. dy −200 on a footer
			// pull gives a 100 px footer, and moving back past the start shrinks it to 0.
			int height = (int) (Math.abs(dy) / 2);
			if (pull == PULL_HEADER) {
				setHeight(headerView, dy > 0 ? height : 0);
				updateHeader(dy / 2 >= refreshHeight ? STATE_RELEASE : STATE_PULL);
			} else {
				setHeight(footerView, dy < 0 ? height : 0);
				updateFooter(-dy / 2 >= refreshHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// pull is cleared before any listener runs, so the next gesture starts fresh; a short
			// release collapses the panel through the same complete method the owner calls.
			int which = pull;
			pull = PULL_NONE;
			if (which == PULL_HEADER) {
				if (headerState == STATE_RELEASE) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (which == PULL_FOOTER) {
				if (footerState == STATE_RELEASE) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Decides whether a move of dy starts pulling the header or the footer. */
	private boolean startPull(float dy) {
		// Any refresh in progress blocks every pull, so header and footer never refresh together.
		if (adapterView == null || headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
			return false;
		}
		// The header is tested first; only an upward move can start a footer pull.
		if (dy > touchSlop && isAtTop()) {
			pull = PULL_HEADER;
		} else if (dy < -touchSlop && isAtBottom()) {
			pull = PULL_FOOTER;
		}
		return pull != PULL_NONE;
	}

	private boolean isAtTop() {
		if (adapterView.getChildCount() == 0) {
			return true;
		}
		// At the top when the first visible item is position 0 and its top is not above the top
		// padding; an empty list counts as both top and bottom.
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean isAtBottom() {
		int count = adapterView.getChildCount();
		if (count == 0) {
			return true;
		}
		View last = adapterView.getChildAt(count - 1);
		// At the bottom when the last adapter item is visible and its bottom lies within the
		// bottom padding.
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	private void headerRefreshing() {
		// Height and state are set before the listener runs, so a listener that completes at once
		// leaves the panel collapsed and idle.
		setHeight(headerView, refreshHeight);
		updateHeader(STATE_REFRESHING);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		setHeight(footerView, refreshHeight);
		updateFooter(STATE_REFRESHING);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeight(View view, int height) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		// A panel not yet added by onFinishInflate has no params, so a complete call made that
		// early leaves its height alone.
		if (lp != null && lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	private void updateHeader(int state) {
		headerState = state;
		switch (state) {
		case STATE_RELEASE:
			headerText.setText("松开后刷新");
			break;
		case STATE_REFRESHING:
			headerText.setText("正在刷新…");
			break;
		default:
			headerText.setText("下拉刷新");
			break;
		}
	}

	private void updateFooter(int state) {
		footerState = state;
		switch (state) {
		case STATE_RELEASE:
			footerText.setText("松开后加载");
			break;
		case STATE_REFRESHING:
			footerText.setText("正在加载…");
			break;
		default:
			footerText.setText("上拉加载更多");
			break;
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
