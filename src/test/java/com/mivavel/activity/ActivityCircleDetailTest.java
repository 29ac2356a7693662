/*
 * Tests the dynamic detail screen from end to end. Each test registers accounts and seeds dynamics
 * and comments directly through the API, then logs in, opens the screen by dynamicID and acts as a
 * user would. List position 0 is a header and the comment rows follow it newest first, so the
 * helpers shift indices by one. Several tests put a Wi-Fi sign-in page in front of the server,
 * using helpers from MainActivityTest, and check that answers coming from it change neither the
 * server data nor the local caches.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.adapters.CircleDetailAdapter;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicResp;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.db.CoordinateDAO;
import com.mivavel.emoji.FaceConversionUtil;
import com.mivavel.tools.JsonTool;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityCircleDetailTest {

	static Account user(String nick) throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"" + nick + "\",\"gender\":1}", a.token);
		return a;
	}

	/**
	 * The body carries only coordinates. The returned dynamicID is what the screen is later opened
	 * with.
	 */
	static long post(Account a) throws Exception {
		return call("POST", "http://203.0.113.10/mivavel/dynamic", "{\"longitude\":116.4,\"latitude\":39.9}", a.token)
				.get("dynamicID").asLong();
	}

	/**
	 * type 0 is a plain comment with target 0 and cID 0. type 1 is a reply that names the
	 * replied-to user's ID and the commentID it answers. target is put into the JSON unquoted.
	 */
	static void comment(Account a, long id, int type, String target, long cID, String text) throws Exception {
		call("POST", "http://203.0.113.64/mivavel/dynamic/interact/comment/dynamic/" + id, "{\"type\":" + type
				+ ",\"targetUserID\":" + target + ",\"cID\":" + cID + ",\"commentContent\":\"" + text + "\"}", a.token);
	}

	/**
	 * The tests read the result newest first, so get(0) is the latest comment. In the first test
	 * get(2) is the oldest of three.
	 */
	static JsonNode comments(Account a, long id) throws Exception {
		return call("GET", "http://203.0.113.64/mivavel/dynamic/interact/comment/dynamic/" + id
				+ "/up/dynamicComment/0", null, a.token).get("comments");
	}

	static JsonNode dynamic(Account a, long id) throws Exception {
		return call("GET", "http://203.0.113.64/mivavel/dynamic/" + id, null, a.token).get("dynamics");
	}

	/** Logs in as me on a located phone with the emoji table read, as the splash and login leave it. */
	static void login(Account me) {
		Application app = RuntimeEnvironment.getApplication();
		storeLogin(me);
		new CoordinateDAO(app).saveCoordinate(39.9, 116.4);
		FaceConversionUtil.getInstance().getFileText(app);
	}

	static ActivityCircleDetail open(Account me, long id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login(me);
		Intent i = new Intent(app, ActivityCircleDetail.class).putExtra("dynamicID", id);
		final ActivityCircleDetail d = Robolectric.buildActivity(ActivityCircleDetail.class, i).setup().get();
		// The wait ends once the first load has set an adapter on the list. A load that never
		// answers fails the assert after 15 s.
		assertTrue(waitFor(() -> list(d).getAdapter() != null));
		return d;
	}

	static ListView list(ActivityCircleDetail d) {
		return (ListView) d.findViewById(R.id.act_circle_detail_list);
	}

	static View header(ActivityCircleDetail d) {
		return list(d).getAdapter().getView(0, null, list(d));
	}

	/** The text of comment row i (0 = newest). */
	static CharSequence row(ActivityCircleDetail d, int i) {
		ListView lv = list(d);
		// i + 1 skips the header. The raw CharSequence is returned so that callers can inspect its
		// spans.
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.item_circle_detail_nick_content))
				.getText();
	}

	static void send(final ActivityCircleDetail d, final String first) throws Exception {
		click(d, R.id.circle_detail_send);
		// The wait checks row 0's text as well as the count. This shows the new comment was put at
		// the top, with nick and content joined by a colon.
		assertTrue(waitFor(() -> list(d).getAdapter().getCount() > 1 && row(d, 0).toString().equals(first)));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void showCommentReplyLikeReportAndDelete() throws Exception {
		Account ann = user("Ann");
		Account bob = user("Bob");
		long id = post(ann);
		comment(ann, id, 0, "0", 0, "first");

		// bob opens ann's dynamic, so the report button is shown and delete is hidden. The
		// own-dynamic case further down reverses both.
		final ActivityCircleDetail d = open(bob, id);
		View h = header(d);
		assertEquals("Ann", ((TextView) h.findViewById(R.id.header_circle_nick)).getText().toString());
		assertEquals("Ann:first", row(d, 0).toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.circle_detail_report).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.circle_detail_delete).getVisibility());

		// a comment with an emoji from the panel
		type(d, R.id.circle_detail_input, "nice");
		click(d, R.id.circle_detail_emoji);
		assertEquals(View.VISIBLE, d.findViewById(R.id.circle_detail_emoji_label).getVisibility());
		ViewPager pager = (ViewPager) d.findViewById(R.id.circle_detail_emoji_container);
		idle(100);
		GridView grid = null;
		// The ViewPager keeps neighbouring pages as children too. The page on screen is the
		// GridView whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) { // the page shown
			if (pager.getChildAt(i) instanceof GridView && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				grid = (GridView) pager.getChildAt(i);
			}
		}
		assertNotNull(grid);
		EditText input = (EditText) d.findViewById(R.id.circle_detail_input);
		// Selection 4 puts the cursor right after "nice", so grid item 0 inserts its code there.
		input.setSelection(4);
		grid.performItemClick(null, 0, 0);
		assertEquals("nice[微笑]", input.getText().toString());
		grid.performItemClick(null, 20, 0); // the delete key takes the whole code
		assertEquals("nice", input.getText().toString());
		grid.performItemClick(null, 0, 0);
		input.append("!");
		input.setSelection(8); // right after the code, before the "!"
		grid.performItemClick(null, 20, 0);
		assertEquals("nice!", input.getText().toString());
		type(d, R.id.circle_detail_input, "nice");
		grid.performItemClick(null, 0, 0);
		send(d, "Bob:nice[微笑]");
		// The sent row shows the code as exactly one ImageSpan and has one colour span touching
		// its first four characters, the nick and colon. The server keeps the raw code text.
		Spanned shown = (Spanned) row(d, 0);
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(1, shown.getSpans(0, 4, ForegroundColorSpan.class).length);
		assertEquals("nice[微笑]", comments(ann, id).get(0).get("commentContent").asText());

		// a reply to Ann's comment
		ListView lv = list(d);
		// Position 2 is header, then Bob's new comment, then ann's "first", so the reply targets
		// ann's comment.
		lv.performItemClick(null, 2, 0);
		type(d, R.id.circle_detail_input, "thanks");
		send(d, "Bob:@Ann thanks");
		JsonNode c = comments(ann, id);
		assertEquals(1, c.get(0).get("type").asInt());
		// The reply is type 1, and its cID equals the commentID of the comment it answers, which
		// is the oldest one at index 2.
		assertEquals(c.get(2).get("commentID").asLong(), c.get(0).get("cID").asLong());

		// like, unlike
		final TextView count = (TextView) h.findViewById(R.id.header_circle_like_count);
		h.findViewById(R.id.header_circle_praise).performClick();
		assertTrue(waitFor(() -> "1".equals(count.getText().toString())));
		assertEquals(1, dynamic(ann, id).get(0).get("countOfLike").asInt());
		assertEquals(0, new CircleFollowDAO(d).getDynamics(0, 50).size()); // a like caches nothing new
		h.findViewById(R.id.header_circle_praise).performClick();
		assertTrue(waitFor(() -> "0".equals(count.getText().toString())));
		assertEquals(0, dynamic(ann, id).get(0).get("countOfLike").asInt());

		// report another's dynamic
		click(d, R.id.circle_detail_report);
		popup().getContentView().findViewById(R.id.pop_ad).performClick();
		assertTrue(waitFor(() -> "举报成功".equals(toast())));
		// The server's most recent report is this one. complainType 4 matches pop_ad, the fourth
		// reason in the order the report test below checks.
		Map<String, Object> r = server().reports().get(server().reports().size() - 1);
		assertEquals("dynamic", r.get("target"));
		assertEquals(id, ((Number) r.get("targetID")).longValue());
		assertEquals(4, r.get("complainType"));

		// delete my own: gone from the server and the caches
		final ActivityCircleDetail own = open(ann, id);
		assertEquals(View.VISIBLE, own.findViewById(R.id.circle_detail_delete).getVisibility());
		// The dynamic is written into both caches first, so the delete must remove it locally as
		// well as on the server.
		DynamicResp cached = JsonTool.jsonToObject(dynamic(ann, id).get(0).toString(), DynamicResp.class);
		new CircleFollowDAO(own).saveDynamic(cached);
		new CircleNearDAO(own).saveDynamic(cached);
		click(own, R.id.circle_detail_delete);
		popup().getContentView().findViewById(R.id.pop_positive).performClick();
		assertTrue(waitFor(() -> own.isFinishing()));
		assertEquals(0, dynamic(ann, id).size());
		assertEquals(0, new CircleFollowDAO(own).getDynamics(0, 50).size());
		assertEquals(0, new CircleNearDAO(own).getDynamics(0, 50).size());
	}

	@Test
	public void aSignInPageInPlaceOfTheAnswersDeletesNothing() throws Exception {
		Account ann = user("Ann");
		long id = post(ann);
		final ActivityCircleDetail d = open(ann, id);
		new CircleFollowDAO(d).saveDynamic(JsonTool.jsonToObject(dynamic(ann, id).get(0).toString(), DynamicResp.class));
		// While the portal answers, the test tries a delete, a comment, both refreshes and a fresh
		// screen. answered waits until the portal has answered each listed request, and none of
		// those answers may be taken as success.
		HttpServer portal = MainActivityTest.portal();
		try {
			click(d, R.id.circle_detail_delete);
			popup().getContentView().findViewById(R.id.pop_positive).performClick();
			type(d, R.id.circle_detail_input, "hi");
			click(d, R.id.circle_detail_send);
			d.onHeaderRefresh(null);
			d.onFooterRefresh(null);
			Robolectric.buildActivity(ActivityCircleDetail.class, d.getIntent()).setup();
			String c = "/mivavel/dynamic/interact/comment/dynamic/" + id;
			MainActivityTest.answered("DELETE /mivavel/dynamic/" + id, "POST " + c, "GET " + c + "/up/dynamicComment/0",
					"GET " + c + "/down/dynamicComment/0", "GET /mivavel/dynamic/" + id);
		} finally {
			MainActivityTest.leave(portal);
		}
		// Once the portal is gone, the screen must still be open, and the cached copy and the
		// server's dynamic must both still exist.
		assertFalse(d.isFinishing());
		assertEquals(1, new CircleFollowDAO(d).getDynamics(0, 50).size());
		assertEquals(1, dynamic(ann, id).size());
	}

	/** Taps v while a Wi-Fi sign-in page answers in place of the server, until it answered call. */
	static void tapBehindPortal(View v, String call) throws Exception {
		HttpServer portal = MainActivityTest.portal();
		try {
			v.performClick();
			// leave runs in finally, so normal answers come back even when answered throws.
			MainActivityTest.answered(call);
		} finally {
			MainActivityTest.leave(portal);
		}
	}

	@Test
	public void aSignInPageInPlaceOfTheLikeAnswersLeavesTheLikesAsTheyWere() throws Exception {
		Account ann = user("Ann");
		long id = post(ann);
		final ActivityCircleDetail d = open(ann, id);
		new CircleFollowDAO(d).saveDynamic(JsonTool.jsonToObject(dynamic(ann, id).get(0).toString(), DynamicResp.class));
		View h = header(d);
		View praise = h.findViewById(R.id.header_circle_praise);
		final TextView count = (TextView) h.findViewById(R.id.header_circle_like_count);
		ImageView icon = (ImageView) h.findViewById(R.id.header_circle_praise_icon);
		ViewGroup likers = (ViewGroup) h.findViewById(R.id.header_circle_gv);
		String like = "/mivavel/dynamic/interact/like/dynamic/" + id;
		// The first tap tries a like while the portal answers. The count, icon, liker avatars and
		// cached like count must all stay unliked.
		tapBehindPortal(praise, "POST " + like);
		assertEquals("0", count.getText().toString());
		assertEquals(R.mipmap.circle_btn_praise_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0, likers.getChildCount());
		assertEquals(0, new CircleFollowDAO(d).getDynamics(0, 50).get(0).getCountOfLike());

		// A real like is made first, so the second portal tap checks that an unlike answered by
		// the portal keeps the liked state.
		praise.performClick();
		assertTrue(waitFor(() -> "1".equals(count.getText().toString())));
		tapBehindPortal(praise, "DELETE " + like);
		assertEquals("1", count.getText().toString());
		assertEquals(R.mipmap.circle_btn_praise_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(1, likers.getChildCount());
		assertEquals(1, new CircleFollowDAO(d).getDynamics(0, 50).get(0).getCountOfLike());
	}

	@Test
	public void replyGoesToTheTappedCommentThenCommentsAgain() throws Exception {
		Account ann = user("Ann");
		Account cat = user("Cat");
		long id = post(ann);
		comment(ann, id, 0, "0", 0, "root");
		// cat replies to ann's root comment, so the newest row reads as a reply with the target's
		// nick after @.
		comment(cat, id, 1, ann.userID, comments(ann, id).get(0).get("commentID").asLong(), "re");

		ActivityCircleDetail d = open(user("Bob"), id);
		assertEquals("Cat:@Ann re", row(d, 0).toString());
		// Replying to Cat's reply row must target cat and that reply's commentID, not ann's root
		// comment.
		list(d).performItemClick(null, 1, 0); // Cat's reply
		type(d, R.id.circle_detail_input, "yes");
		send(d, "Bob:@Cat yes");
		JsonNode c = comments(ann, id);
		assertEquals(c.get(1).get("commentID").asLong(), c.get(0).get("cID").asLong());
		assertEquals(cat.userID, c.get(0).get("commentedUserInfo").get("userID").asText());

		// With no row tapped since the last send, the next comment must no longer be a reply: its
		// type is 0 and its cID is 0.
		type(d, R.id.circle_detail_input, "plain");
		send(d, "Bob:plain");
		c = comments(ann, id).get(0);
		assertEquals(0, c.get("type").asInt());
		assertEquals(0, c.get("cID").asLong());
	}

	@Test
	public void deleteOnlyAfterConfirming() throws Exception {
		Account ann = user("Ann");
		long id = post(ann);
		ActivityCircleDetail d = open(ann, id);
		click(d, R.id.circle_detail_delete);
		popup().getContentView().findViewById(R.id.pop_negative).performClick();
		click(d, R.id.circle_detail_delete);
		// Neither pop_negative nor pop_root deletes anything. idle(300) lets the dismissal run
		// before the checks.
		popup().getContentView().findViewById(R.id.pop_root).performClick();
		idle(300);
		assertFalse(popup().isShowing());
		assertFalse(d.isFinishing());
		assertEquals(1, dynamic(ann, id).size());
	}

	@Test
	public void reportSendsTheChosenReasonAboutThisDynamic() throws Exception {
		Account ann = user("Ann");
		// Because the author has an earlier dynamic, a report that carried the wrong dynamic's ID
		// would fail the targetID check.
		post(ann);
		long id = post(ann);
		ActivityCircleDetail d = open(user("Bob"), id);
		// The reasons are listed in complainType order: the button at index i must send
		// complainType i + 1 with an empty describe.
		int[] reasons = {R.id.pop_sexy, R.id.pop_cheat, R.id.pop_insult, R.id.pop_ad, R.id.pop_political, R.id.pop_violence};
		for (int i = 0; i < reasons.length; i++) {
			final int before = server().reports().size();
			click(d, R.id.circle_detail_report);
			popup().getContentView().findViewById(reasons[i]).performClick();
			assertFalse(popup().isShowing());
			// before is read again in each round, so each report is looked up at its own index
			// even though earlier reports exist.
			assertTrue(waitFor(() -> server().reports().size() > before));
			Map<String, Object> r = server().reports().get(before);
			assertEquals("dynamic", r.get("target"));
			assertEquals(id, ((Number) r.get("targetID")).longValue());
			assertEquals(i + 1, r.get("complainType"));
			assertEquals("", r.get("describe"));
		}
		int before = server().reports().size();
		click(d, R.id.circle_detail_report);
		popup().getContentView().findViewById(R.id.pop_report_cancel).performClick();
		idle(300);
		assertFalse(popup().isShowing());
		assertEquals(before, server().reports().size());
	}

	@Test
	public void pullUpLoadsOlderCommentsPullDownNewer() throws Exception {
		Account ann = user("Ann");
		long id = post(ann);
		// Twelve comments are posted. The first page shows c12 down to c3, and a footer refresh
		// adds the two older ones, so c1 lands on row 11.
		for (int i = 1; i <= 12; i++) {
			comment(ann, id, 0, "0", 0, "c" + i);
		}
		final ActivityCircleDetail d = open(ann, id);
		assertEquals(11, list(d).getAdapter().getCount()); // the header and the newest 10
		d.onFooterRefresh(null);
		assertTrue(waitFor(() -> list(d).getAdapter().getCount() == 13));
		assertEquals("Ann:c1", row(d, 11).toString());
		comment(ann, id, 0, "0", 0, "new");
		// A header refresh fetches the newer comment and puts it above the rows already shown, so
		// "new" sits above c12.
		d.onHeaderRefresh(null);
		assertTrue(waitFor(() -> list(d).getAdapter().getCount() == 14));
		assertEquals("Ann:new", row(d, 0).toString());
		assertEquals("Ann:c12", row(d, 1).toString());
	}

	@Test
	public void aReplyWithoutItsCommenterShowsNoText() throws Exception {
		// The adapter renders a type-1 reply that has no commented user directly, with no parent
		// view. The row's text must come out empty.
		DynamicCommentResp reply = new DynamicCommentResp();
		reply.setType(1);
		reply.setCommentContent("re");
		View v = new CircleDetailAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(reply)).getView(0, null, null);
		assertEquals("", ((TextView) v.findViewById(R.id.item_circle_detail_nick_content)).getText().toString());
	}
}
