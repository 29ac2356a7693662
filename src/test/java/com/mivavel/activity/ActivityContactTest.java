/*
 * Robolectric tests of ActivityContact, the conversation list, run against accounts and messages
 * created through HTTP calls before the screen opens. The first test sends one TXT message to the
 * signed-in user. It opens the chat from the row, replies, and hands the chat's result back to the
 * list by hand. It then deletes the conversation through the long-press popup and checks the
 * server's dialogue page as well as the adapter. The second test repeats the setup, then drives
 * pull, more and delete while MainActivityTest.portal() is running. It checks each spinner label
 * before and after its request is answered, and checks the failure toast.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static com.mivavel.activity.ActivityChatTest.*;
import static com.mivavel.activity.ActivityFriendTest.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityContactTest {

	/** Leaving before the list loads is harmless; back from a chat the row shows the newest message; a long press deletes. */
	@Test
	public void backFromChatRefreshesAndLongPressDeletes() throws Exception {
		Account a = named("阿壬");
		Account b = named("阿癸");
		call("POST", "http://chat.service.example/messages",
				"{\"from\":\"" + a.userID + "\",\"to\":\"" + b.userID + "\",\"type\":\"TXT\",\"text\":\"早\"}", null);
		chatLogin(b);
		// The idle gives any request started by the destroyed instance time to come back, so a
		// crash on its late answer would fail this test instead of going unnoticed.
		Robolectric.buildActivity(ActivityContact.class).create().destroy();
		idle(1500);

		ActivityContact contacts = Robolectric.buildActivity(ActivityContact.class).setup().get();
		ListView lv = (ListView) contacts.findViewById(R.id.act_contact_list);
		assertTrue(waitFor(() -> lv.getChildCount() == 1));
		assertEquals("早", text(lv.getChildAt(0), R.id.item_contact_content));

		// Clicking position 0 makes the list start a chat; the captured intent builds
		// ActivityChat, so the chat is for this row's conversation.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent req = shadowOf(contacts).getNextStartedActivity();
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, req).setup().get();
		send(chat, "早上好");
		click(chat, R.id.act_chat_back);
		// Robolectric does not pass results between separately built activities, so the chat's
		// result code and intent are delivered to the list by hand; this is what triggers the
		// refresh.
		shadowOf(contacts).receiveResult(req, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		// Both conditions are needed: one row that now reads the reply shows the refresh replaced
		// the row instead of adding a second one.
		assertTrue(waitFor(() -> lv.getChildCount() == 1
				&& "早上好".equals(text(lv.getChildAt(0), R.id.item_contact_content))));

		// The long-click listener is called directly, and the confirm popup is read as the
		// application's latest popup window.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("删除此条会话？", text(pop.getContentView(), R.id.pop_title));
		pop.getContentView().findViewById(R.id.pop_positive).performClick();
		assertTrue(waitFor(() -> "删除会话成功".equals(toast())));
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 0));
		// Querying page 1 of the recipient's dialogues with their own token shows the delete
		// reached the server, not only the adapter.
		assertEquals(0, call("GET", "http://203.0.113.10/app/userRelation/dialogue/page/1", null, b.token)
				.path("dialogueUserInfos").size());
	}

	/** With a sign-in page for answers, pull and more end their spinners and a delete says it failed. */
	@Test
	public void aSignInPageInPlaceOfTheAnswersEndsTheSpinnersAndTellsTheDeleteFailed() throws Exception {
		Account a = named("阿子");
		Account b = named("阿丑");
		call("POST", "http://chat.service.example/messages",
				"{\"from\":\"" + a.userID + "\",\"to\":\"" + b.userID + "\",\"type\":\"TXT\",\"text\":\"早\"}", null);
		chatLogin(b);
		ActivityContact contacts = Robolectric.buildActivity(ActivityContact.class).setup().get();
		ListView lv = (ListView) contacts.findViewById(R.id.act_contact_list);
		assertTrue(waitFor(() -> lv.getChildCount() == 1));
		ViewGroup pv = (ViewGroup) contacts.findViewById(R.id.act_contact_pv);
		// Request-line prefix that answered() is given with the page number appended: page 1 for a
		// pull, page 2 for a more.
		String page = "GET /app/userRelation/dialogue/page/";
		HttpServer portal = MainActivityTest.portal();
		try {
			// 390 is a downward drag; index 0 of the pull view is the header whose label is
			// checked.
			pull(pv, 390);
			assertEquals("正在刷新…", state(pv, 0));
			MainActivityTest.answered(page + 1);
			assertEquals("下拉刷新", state(pv, 0));
			// ANSWERED is cleared before each pass, so the second answered(page + 2) can only
			// match a new request; passing twice shows the failed more left the page number at 2.
			for (int i = 0; i < 2; i++) { // a failed more asks the same page again
				MainActivityTest.ANSWERED.clear();
				pull(pv, -390);
				assertEquals("正在加载…", state(pv, 2));
				MainActivityTest.answered(page + 2);
				assertEquals("上拉加载更多", state(pv, 2));
			}
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.pop_positive).performClick();
			// The delete path carries the other party's userID, here the sender's.
			MainActivityTest.answered("DELETE /app/userRelation/dialogue/users/" + a.userID);
			assertEquals("删除会话失败", toast());
		} finally {
			// Runs even when an assertion fails, so the portal does not outlive this test.
			MainActivityTest.leave(portal);
		}
	}

	/** The text of the header (0) or footer (2) of a PullToRefreshView. */
	private static String state(ViewGroup pv, int i) {
		// Relies on the child order header, content, footer, each end view being a ViewGroup whose
		// first child is the label; another layout would fail the casts or read the wrong text.
		return ((TextView) ((ViewGroup) pv.getChildAt(i)).getChildAt(0)).getText().toString();
	}
}
