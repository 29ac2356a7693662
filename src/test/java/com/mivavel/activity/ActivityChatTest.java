/*
 * Drives chat between two newly registered accounts through the app's own screens under
 * Robolectric. It switches which account is active by storing that account's login and logging in
 * to the chat manager again. The first test sends from a user's home page, reads and answers from
 * the contact list, then reopens the first chat to see both messages on the correct sides. The
 * second test checks that only the user's own messages open the resend dialog. The helpers at the
 * bottom read rows by asking the adapter to build them.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mivavel.Phone.Account;
import com.mivavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

	@Test
	public void oneMessageEachWay() throws Exception {
		Account a = named("阿戊");
		Account b = named("阿己");
		chatLogin(a);
		// The home page is opened with b's numeric ID. The title wait makes sure its profile
		// request has answered before the chat button is tapped.
		ActivityHomePage home = Robolectric.buildActivity(ActivityHomePage.class, new Intent(
				RuntimeEnvironment.getApplication(), ActivityHomePage.class).putExtra("userID", id(b))).setup().get();
		assertTrue(waitFor(() -> "阿己".equals(((TextView) home.findViewById(R.id.act_home_title)).getText().toString())));
		click(home, R.id.home_btn_chat);
		ActivityChat chat = next(ActivityChat.class);
		// The intent that opened the chat with b is kept so that a's side of the same conversation
		// can be rebuilt later without going through the home page again.
		Intent toB = chat.getIntent();
		send(chat, "你好");

		chatLogin(b);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_contact);
		ActivityContact contacts = next(ActivityContact.class);
		ListView dialogues = (ListView) contacts.findViewById(R.id.act_contact_list);
		assertTrue(waitFor(() -> dialogues.getAdapter().getCount() == 1));
		View row = dialogues.getAdapter().getView(0, null, dialogues);
		assertEquals("阿戊", text(row, R.id.item_contact_nick));
		assertEquals("你好", text(row, R.id.item_contact_content));
		dialogues.performItemClick(row, 0, 0);
		ActivityChat chatB = next(ActivityChat.class);
		assertEquals("你好", text(message(chatB, 0), R.id.item_chat_left_text));
		send(chatB, "收到");

		chatLogin(a);
		ActivityChat again = Robolectric.buildActivity(ActivityChat.class, toB).setup().get();
		assertEquals(2, messages(again).getAdapter().getCount());
		assertEquals("你好", text(message(again, 0), R.id.item_chat_right_text));
		assertEquals("收到", text(message(again, 1), R.id.item_chat_left_text));
	}

	/** A long press on my message opens ChatDialog; its 重发 sends the text again. Others' messages have no menu. */
	@Test
	public void longPressResends() throws Exception {
		Account a = named("阿庚");
		Account b = named("阿辛");
		call("POST", "http://chat.service.example/messages",
				"{\"from\":\"" + b.userID + "\",\"to\":\"" + a.userID + "\",\"type\":\"TXT\",\"text\":\"在吗\"}", null);
		chatLogin(a);
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent(
				RuntimeEnvironment.getApplication(), ActivityChat.class).putExtra("userName", "阿辛")
				.putExtra("userID", id(b))).setup().get();
		ListView lv = messages(chat);
		assertEquals(1, lv.getAdapter().getCount());
		// A long press on the incoming row returns false and starts no activity; this is how the
		// test shows that others' messages have no menu.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, message(chat, 0), 0, 0));
		assertNull(shadowOf(chat).getNextStartedActivity());

		send(chat, "在");
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, message(chat, 1), 1, 1));
		Intent req = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatDialog.class.getName(), req.getComponent().getClassName());
		// The dialog's first option is reached by position, as the first child of the content
		// view's first child. Reordering the dialog layout would make this tap hit another view.
		ChatDialog dialog = Robolectric.buildActivity(ChatDialog.class, req).setup().get();
		((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(dialog.isFinishing());
		// The dialog's result code and intent are handed to the chat through its shadow, as the
		// system would deliver them on returning.
		shadowOf(chat).receiveResult(req, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// An empty status text on the third row marks the resent copy as sent. A conversation of
		// three messages shows that the original was kept rather than replaced.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3 && "".equals(text(message(chat, 2), R.id.item_chat_status))));
		assertEquals("在", text(message(chat, 2), R.id.item_chat_right_text));
		assertEquals(3, EMChatManager.getInstance().getConversation(b.userID).getAllMessages().size());
	}

	static Account named(String nick) throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"" + nick + "\",\"gender\":1}", a.token);
		return a;
	}

	static int id(Account a) {
		return Integer.parseInt(a.userID);
	}

	/** Makes a the app's login and logs it in to chat, as the splash screen does. */
	static void chatLogin(Account a) throws Exception {
		// storeLogin runs first so the app's stored login matches the chat account. The callback
		// only sets a flag, and an error leaves it false, so waitFor gives up after 15 s and the
		// assert fails.
		storeLogin(a);
		final boolean[] ok = new boolean[1];
		EMChatManager.getInstance().login(a.userID, a.password, new EMCallBack() {
			public void onSuccess() {
				ok[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(waitFor(() -> ok[0]));
		EMChatManager.getInstance().loadAllConversations();
	}

	/** Types and sends a text, then waits until the chat shows it as sent. */
	static void send(ActivityChat chat, String text) throws Exception {
		ListView lv = messages(chat);
		// n is the row count before sending, so the new message must appear at index n. The wait
		// ends only when that row exists and its status text is empty.
		int n = lv.getAdapter().getCount();
		type(chat, R.id.act_chat_input, text);
		click(chat, R.id.act_chat_send);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == n + 1
				&& "".equals(text(message(chat, n), R.id.item_chat_status))));
		assertEquals(text, text(message(chat, n), R.id.item_chat_right_text));
	}

	static ListView messages(ActivityChat chat) {
		return (ListView) chat.findViewById(R.id.act_chat_list);
	}

	/**
	 * A fresh row is built from the adapter on each call, with no recycled view, so it shows the
	 * data as it is now, whether or not the list has laid the row out.
	 */
	static View message(ActivityChat chat, int i) {
		ListView lv = messages(chat);
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
