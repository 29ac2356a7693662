/*
 * Robolectric tests of ActivityFriend's follows and fans tabs, each a PullDownView wrapping a
 * ListView. Every test registers accounts and sets up follows with POST or DELETE on FOLLOW, using
 * the follower's token. It signs one account in with storeLogin, then checks row counts, nicknames
 * and button labels, and for the row button also the server's relation. Rows are counted through
 * the HeaderViewListAdapter's wrapped adapter, so the header and footer are left out. pull is
 * package-visible and also drives the pull views in the contact and home-page tests.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.widgets.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFriendTest {

	/**
	 * POST follows and DELETE unfollows the user whose id is appended; the acting user comes from
	 * the token.
	 */
	private static final String FOLLOW = "http://203.0.113.10/mivavel/userRelation/follow/users/";

	@Test
	public void followShowsOnFollowsAndFansLists() throws Exception {
		Account a = named("阿甲");
		Account b = named("阿乙");
		call("POST", FOLLOW + b.userID, "", a.token);

		storeLogin(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_friend);
		ActivityFriend f = next(ActivityFriend.class);
		ListView concern = list(f, R.id.page_concern_pv);
		assertTrue(waitFor(() -> rows(concern) == 1));
		assertEquals("阿乙", text(row(concern, 0), R.id.item_friend_nick));
		assertEquals("已关注", text(row(concern, 0), R.id.concern_btn_tv));

		storeLogin(b);
		f = Robolectric.buildActivity(ActivityFriend.class).setup().get();
		click(f, R.id.act_friend_fans);
		ListView fans = list(f, R.id.page_fans_pv);
		assertTrue(waitFor(() -> rows(fans) == 1));
		assertEquals("阿甲", text(row(fans, 0), R.id.item_friend_nick));
		// The recipient does not follow back, so the fan row offers "关注"; when both follow, the
		// row reads "相互关注" as checked in eachTabPagesOnItsOwn.
		assertEquals("关注", text(row(fans, 0), R.id.concern_btn_tv));
	}

	/** "More" on one tab asks for that tab's next page; a pull reloads page 1. */
	@Test
	public void eachTabPagesOnItsOwn() throws Exception {
		Account x = named("小十");
		// Eleven users follow and are followed, so each list has one row more than the 10 the
		// first page shows, and only a more brings in the 11th.
		for (int i = 0; i < 11; i++) {
			Account u = named("友" + i);
			call("POST", FOLLOW + u.userID, "", x.token);
			call("POST", FOLLOW + x.userID, "", u.token);
		}
		storeLogin(x);
		ActivityFriend f = Robolectric.buildActivity(ActivityFriend.class).setup().get();
		ListView concern = list(f, R.id.page_concern_pv);
		assertTrue(waitFor(() -> rows(concern) == 10));
		more(concern);
		assertTrue(waitFor(() -> rows(concern) == 11));

		click(f, R.id.act_friend_fans);
		ListView fans = list(f, R.id.page_fans_pv);
		assertTrue(waitFor(() -> rows(fans) == 10));
		more(fans);
		assertTrue("fans page 2", waitFor(() -> rows(fans) == 11));
		// Row 10 comes from page 2 and may not be laid out, so row() builds it from the adapter.
		assertEquals("相互关注", text(row(fans, 10), R.id.concern_btn_tv));

		// After a pull reloads page 1 (10 rows), reaching 11 on the next more shows the follows
		// tab asks page 2 again instead of continuing from where it was.
		click(f, R.id.act_friend_concern);
		pull(f.findViewById(R.id.page_concern_pv), 390);
		assertTrue(waitFor(() -> rows(concern) == 10));
		more(concern);
		assertTrue("follows page 2 after a pull", waitFor(() -> rows(concern) == 11));
	}

	/** After unfollowing everyone, a pull empties both lists. */
	@Test
	public void aPullAfterUnfollowingEveryoneEmptiesBothLists() throws Exception {
		Account a = named("阿戊");
		Account b = named("阿己");
		call("POST", FOLLOW + b.userID, "", a.token);
		call("POST", FOLLOW + a.userID, "", b.token);
		storeLogin(a);
		ActivityFriend f = Robolectric.buildActivity(ActivityFriend.class).setup().get();
		ListView concern = list(f, R.id.page_concern_pv);
		assertTrue(waitFor(() -> rows(concern) == 1));
		click(f, R.id.act_friend_fans);
		ListView fans = list(f, R.id.page_fans_pv);
		assertTrue(waitFor(() -> rows(fans) == 1));

		// The unfollows happen on the server only, so both lists still show one row until each is
		// pulled.
		call("DELETE", FOLLOW + b.userID, null, a.token);
		call("DELETE", FOLLOW + a.userID, null, b.token);
		for (int pv : new int[] {R.id.page_fans_pv, R.id.page_concern_pv}) {
			PullDownView v = (PullDownView) f.findViewById(pv);
			pull(v, 390);
			// The header must read the refreshing label right after ACTION_UP, before any answer
			// arrives.
			assertEquals("正在刷新…", header(v));
			assertTrue(waitFor(() -> "下拉刷新".equals(header(v))));
			assertEquals(0, rows(v.getListView()));
		}
	}

	private static String header(PullDownView pv) {
		// In a PullDownView the first child is the header TextView itself, unlike
		// PullToRefreshView, whose end children are ViewGroups.
		return ((TextView) pv.getChildAt(0)).getText().toString();
	}

	/** The row's button unfollows and follows again; tapping the row opens the user's home page. */
	@Test
	public void rowButtonFollowsAndRowOpensHomePage() throws Exception {
		Account a = named("阿丙");
		Account b = named("阿丁");
		call("POST", FOLLOW + b.userID, "", a.token);
		storeLogin(a);
		ActivityFriend f = Robolectric.buildActivity(ActivityFriend.class).setup().get();
		ListView concern = list(f, R.id.page_concern_pv);
		assertTrue(waitFor(() -> rows(concern) == 1));
		View row = row(concern, 0);
		TextView state = (TextView) row.findViewById(R.id.concern_btn_tv);

		// The row's button toggles the follow; relation() confirms the server went to 0 and then
		// back to 1.
		row.findViewById(R.id.item_friend_concern).performClick();
		assertTrue(waitFor(() -> "关注".equals(state.getText().toString())));
		assertEquals(0, relation(a, b));
		row.findViewById(R.id.item_friend_concern).performClick();
		assertTrue(waitFor(() -> "已关注".equals(state.getText().toString())));
		assertEquals(1, relation(a, b));

		concern.performItemClick(row, 0, 0);
		Intent home = shadowOf(f).getNextStartedActivity();
		assertEquals(ActivityHomePage.class.getName(), home.getComponent().getClassName());
		// The home-page intent carries the userID as an int, so the account's string id is parsed
		// for the comparison.
		assertEquals(Integer.parseInt(b.userID), home.getIntExtra("userID", 0));
	}

	/**
	 * Registers a fresh account, then sets its nickname and gender with a PUT using that account's
	 * token.
	 */
	private static Account named(String nick) throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"" + nick + "\",\"gender\":1}", a.token);
		return a;
	}

	/**
	 * Reads the relation from the viewer's side: in these tests 0 means no follow and 1 means the
	 * viewer follows the other user.
	 */
	private static int relation(Account me, Account other) throws Exception {
		return call("GET", "http://203.0.113.10/mivavel/userInfo/homepage/" + other.userID, null, me.token)
				.path("personalHomepage").path("relation").asInt();
	}

	private static ListView list(ActivityFriend f, int pv) {
		return ((PullDownView) f.findViewById(pv)).getListView();
	}

	private static int rows(ListView lv) {
		// The wrapped adapter's count excludes the list's header and footer, so it is the number
		// of data rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row as the list shows it (laid out), else as the adapter makes it. */
	private static View row(ListView lv, int i) {
		// getChildAt takes an index relative to the first visible position: with first visible 3,
		// row 10 is child 7. A row scrolled above gives a negative index, and one below gives
		// null, so both fall back to a fresh adapter view.
		View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
		return v != null && i >= lv.getFirstVisiblePosition() ? v : lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the list's footer ("点击加载更多"). */
	private static void more(ListView lv) {
		// HeaderViewListAdapter places footers after the data rows, so the last position is the
		// footer, and its getView returns the footer view itself.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** Drags the view by dy (down if positive) and lets go. */
	static void pull(View pv, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts at y = 10; an upward one starts at 10 - dy so it ends at 10. For
		// dy = 390 the points are 10, 302, 400; for dy = -390 they are 400, 108, 10, with integer
		// division truncating -292.5 to -292.
		int y = dy > 0 ? 10 : 10 - dy;
		int[] ys = {y, y + dy * 3 / 4, y + dy};
		// All four events share one timestamp as both down and event time and keep x at 10, so
		// only the vertical movement counts.
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, ys[2], 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, ys[2], 0));
	}

	@Test
	public void concernButtonBuiltInCode() {
		// Builds the button in code from the application context instead of inflating it, and
		// checks that setState is read back by getState.
		com.mivavel.widgets.ConcernButton button = new com.mivavel.widgets.ConcernButton(
				org.robolectric.RuntimeEnvironment.getApplication());
		button.setState(1);
		assertEquals(1, button.getState());
	}
}
