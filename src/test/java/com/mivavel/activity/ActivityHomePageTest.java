/*
 * Robolectric tests of ActivityHomePage, a user's profile opened by an intent carrying that user's
 * int userID. open signs the viewer in, builds the page and waits until the follow button has
 * text, which is how the tests know the profile has loaded. tapFollow clicks that button and waits
 * for an expected label, and homepage reads the same profile from the server as the given viewer.
 * The assertions compare the button with the server relation, seen from the viewer: 0 none, 1
 * viewer follows, 2 only the other follows, 3 both. They also check the chat intent's extras, the
 * path to the user's dynamics and a comment, spinners answered by the portal, a refused
 * self-follow, and a report.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static com.mivavel.activity.ActivityCircleDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.beans.DynamicResp;
import com.mivavel.widgets.PullDownView;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomePageTest {

	static JsonNode homepage(Account viewer, Account of) throws Exception {
		return call("GET", "http://203.0.113.10/mivavel/userInfo/homepage/" + of.userID, null, viewer.token)
				.get("personalHomepage");
	}

	static ActivityHomePage open(Account me, Account of) throws Exception {
		login(me);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityHomePage.class).putExtra("userID",
				Integer.parseInt(of.userID));
		final ActivityHomePage h = Robolectric.buildActivity(ActivityHomePage.class, i).setup().get();
		// The button text stays empty until the profile request has been answered and shown.
		assertTrue(waitFor(() -> !button(h).isEmpty()));
		return h;
	}

	static String button(ActivityHomePage h) {
		return ((TextView) h.findViewById(R.id.home_tv_concern)).getText().toString();
	}

	static void tapFollow(final ActivityHomePage h, final String after) throws Exception {
		click(h, R.id.home_btn_concern);
		assertTrue(waitFor(() -> button(h).equals(after)));
	}

	@Test
	public void followChatAndTheirDynamics() throws Exception {
		Account ann = user("Ann");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"Ann\",\"gender\":2,\"signature\":\"hello\","
				+ "\"industry\":3,\"userLabels\":[{\"userLabelID\":2,\"userLabelName\":\"篮球\",\"userLabelIcon\":"
				+ "\"label_icon_sport\",\"userLabelColour\":\"green\"}]}", ann.token);
		// Two dynamics, older first; their ids bound the "up" and "down" requests at the end of
		// the test.
		long first = post(ann);
		long newest = post(ann);
		Account bob = user("Bob");
		ActivityHomePage h = open(bob, ann);
		assertEquals("Ann", ((TextView) h.findViewById(R.id.act_home_title)).getText().toString());
		assertEquals("关注", button(h));
		assertEquals("hello", ((TextView) h.findViewById(R.id.home_tv_sign)).getText().toString());
		ViewPager labels = (ViewPager) h.findViewById(R.id.label_viewpager_pager);
		// The single label set by the PUT gives the label pager a count of 1.
		assertEquals(1, labels.getAdapter().getCount());

		tapFollow(h, "已关注");
		assertEquals(1, homepage(bob, ann).get("relation").asInt());
		// Read from the profile owner's own view, the fan count rises to 1 after the follow.
		assertEquals(1, homepage(ann, ann).get("userCount").get("countOfFans").asInt());
		tapFollow(h, "关注");
		assertEquals(0, homepage(bob, ann).get("relation").asInt());

		click(h, R.id.home_btn_chat);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(Integer.parseInt(ann.userID), chat.getIntExtra("userID", 0));
		assertEquals("Ann", chat.getStringExtra("userName"));
		// The chat receives the avatar thumbnail URL exactly as the server reports it.
		assertEquals(homepage(bob, ann).get("urlOfAvatarThumb").asText(), chat.getStringExtra("receiveAvatar"));

		// the newest picture: their dynamics; a comment from there refreshes the list without doubling it
		click(h, R.id.home_btn_twitter);
		final ActivityUserCircle uc = next(ActivityUserCircle.class);
		final ListView lv = ((PullDownView) uc.findViewById(R.id.act_user_circle_pv)).getListView();
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3)); // two rows and the footer
		lv.performItemClick(null, 0, 0);
		ActivityCircleDetail d = next(ActivityCircleDetail.class);
		// Position 0 is the newest dynamic, so the list is ordered newest first.
		assertEquals(newest, d.getIntent().getLongExtra("dynamicID", 0));
		type(d, R.id.circle_detail_input, "hi");
		send(d, "Bob:hi");
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3
				&& ((DynamicResp) lv.getAdapter().getItem(0)).getComments().size() == 1));
		// After the waited-for refresh, a further idle and recount catch a second refresh that
		// would append the rows again.
		idle(300);
		assertEquals(3, lv.getAdapter().getCount());

		// a pull and a more answered by a sign-in page end their spinners
		PullDownView pv = (PullDownView) uc.findViewById(R.id.act_user_circle_pv);
		// The footer is adapter position 2, right after the two rows; the header is the pull
		// view's first child.
		TextView header = (TextView) pv.getChildAt(0), footer = (TextView) lv.getAdapter().getView(2, null, lv);
		String dynamic = "GET /mivavel/dynamic/user/" + ann.userID;
		HttpServer portal = MainActivityTest.portal();
		try {
			ActivityFriendTest.pull(pv, 390);
			assertEquals("正在刷新…", header.getText().toString());
			// A pull asks for dynamics newer than the newest shown ("up") and a more asks for ones
			// older than the oldest ("down"), each keyed by that dynamic's id.
			MainActivityTest.answered(dynamic + "/up/dynamic/" + newest);
			assertEquals("下拉刷新", header.getText().toString());
			footer.performClick();
			assertEquals("加载中…", footer.getText().toString());
			MainActivityTest.answered(dynamic + "/down/dynamic/" + first);
			assertEquals("点击加载更多", footer.getText().toString());
		} finally {
			MainActivityTest.leave(portal);
		}
	}

	@Test
	public void followBackReportAndLabels() throws Exception {
		Account ann = user("Ann");
		Account bob = user("Bob");
		call("POST", "http://203.0.113.10/mivavel/userRelation/follow/users/" + bob.userID, "", ann.token);
		ActivityHomePage h = open(bob, ann);
		assertEquals("关注", button(h));
		tapFollow(h, "相互关注");
		// Bob following Ann back while she follows him gives relation 3.
		assertEquals(3, homepage(bob, ann).get("relation").asInt());
		// an unfollow answered by a sign-in page leaves the button as it was
		HttpServer portal = MainActivityTest.portal();
		try {
			click(h, R.id.home_btn_concern);
			MainActivityTest.answered("DELETE /mivavel/userRelation/follow/users/" + ann.userID);
		} finally {
			MainActivityTest.leave(portal);
		}
		assertEquals("相互关注", button(h));
		tapFollow(h, "关注");
		// After Bob unfollows, Ann still follows him, so from Bob's side the relation is 2.
		assertEquals(2, homepage(bob, ann).get("relation").asInt());
		// a follow the server refuses (of oneself) leaves the button as it was
		ActivityHomePage own = open(bob, bob);
		click(own, R.id.home_btn_concern);
		idle(1000);
		assertEquals("关注", button(own));

		// The earlier count makes get(before) this test's report, however many were filed before.
		final int before = server().reports().size();
		// report is called directly with a null view instead of through a click.
		h.report(null);
		popup().getContentView().findViewById(R.id.pop_insult).performClick();
		assertTrue(waitFor(() -> "举报成功".equals(toast())));
		Map<String, Object> r = server().reports().get(before);
		assertEquals("user", r.get("target"));
		assertEquals(Long.parseLong(ann.userID), ((Number) r.get("targetID")).longValue());
		// The insult choice in the popup must be recorded as complainType 3 against the user
		// target.
		assertEquals(3, r.get("complainType"));

		// Ann has no labels: touching them on her page opens nothing
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (5, 5) is sent; with no labels, no activity may start.
		h.findViewById(R.id.home_labels).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
