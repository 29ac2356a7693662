/*
 * Drives the push receiver end to end under Robolectric. deliver broadcasts a payload the way the
 * push service does and drains the main looper. The tests then check which stored list a push
 * lands in, what the main screen, message center and notifications show, and that the server's
 * pending list empties once the push is acknowledged. Accounts, logins, HTTP calls, clicks, waits
 * and next-activity lookups come from the statically imported Phone helpers. freshProcess must run
 * before every test.
 */
package com.mivavel.receiver;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.activity.ActivityCircleDetail;
import com.mivavel.activity.ActivityHomePage;
import com.mivavel.activity.ActivityMsgCenter;
import com.mivavel.activity.ActivityPush;
import com.mivavel.activity.MainActivity;
import com.mivavel.beans.PushCustom;
import com.mivavel.db.PushSystemDAO;
import com.mivavel.db.PushUserDAO;
import com.mivavel.tools.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JyPushReceiverTest {

	@Before
	public void freshProcess() {
		// each test has a new Application: drop the singletons that hold the previous one
		ReflectionHelpers.setStaticField(NotificationBuilder.class, "nBuilder", null);
		// Both fields are reached by name through reflection, so renaming nBuilder or instance
		// breaks this setup only when the tests run.
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
	}

	/** Broadcasts the payload as the push service does. */
	private static void deliver(String json) throws Exception {
		// setPackage limits the broadcast to this app's receivers, and the payload travels as
		// UTF-8 bytes under the key payload.
		Intent intent = new Intent("com.igexin.sdk.action.mivavel").setPackage("com.mivavel");
		intent.putExtra("action", 10001);
		intent.putExtra("payload", json.getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The receiver's work is queued on the main looper; without idling, the assertions would
		// run before the push is handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pushes the server holds for the account, not acknowledged yet. */
	private static JsonNode pending(Account a) throws Exception {
		// Posts an empty body with the account's token and returns the pushes array, whose size
		// falling to 0 shows the app acknowledged them.
		return call("POST", "http://203.0.113.10/mivavel/push/online", "", a.token).get("pushes");
	}

	private static String payload(String pushID, int type, String content) {
		// When pushID is null the key is left out entirely rather than written as null. Content
		// goes in unescaped, so it must not hold quotes. Example: payload("a4", 4, "3") gives
		// pushID a4, type 4, resourceID 5, content 3 and one sender, user 7.
		return "{" + (pushID == null ? "" : "\"pushID\":\"" + pushID + "\",") + "\"type\":" + type
				+ ",\"userInfos\":[{\"userID\":7,\"nickname\":\"阿七\"}],\"countOfUser\":1,\"resourceID\":5,"
				+ "\"content\":\"" + content + "\"}";
	}

	private static List<Integer> types(List<PushCustom> pushes) {
		List<Integer> t = new ArrayList<Integer>();
		for (PushCustom pc : pushes) {
			t.add(pc.getType());
		}
		// Sorting makes the comparisons independent of the order in which the DAOs return rows.
		Collections.sort(t);
		return t;
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	@Test
	public void followPushToMessageCenterToHomePage() throws Exception {
		Account a = register("secret1");
		Account b = register("secret2");
		// The nickname set here is what the message center later shows as "小北关注了你".
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"小北\",\"gender\":1}", b.token);
		call("POST", "http://203.0.113.10/mivavel/userRelation/follow/users/" + a.userID, "", b.token);
		storeLogin(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsonNode pushes = pending(a);
		// B following A is expected to queue exactly one push for A on the server.
		assertEquals(1, pushes.size());

		deliver(pushes.get(0).toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_msg_center_unread).getVisibility());
		// Acknowledgement happens off the test thread, so the server is polled until it no longer
		// holds the push.
		assertTrue("acknowledged", waitFor(() -> pending(a).size() == 0));

		click(main, R.id.menu_msg_center);
		// Opening the message center must hide the unread dot that the delivery showed.
		assertEquals(View.GONE, main.findViewById(R.id.menu_msg_center_unread).getVisibility());
		ActivityMsgCenter center = next(ActivityMsgCenter.class);
		idle(200);
		ListView list = (ListView) center.findViewById(R.id.page_msg_me);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小北关注了你", ((TextView) row.findViewById(R.id.item_msg_me_content)).getText().toString());
		list.performItemClick(row, 0, 0);
		ActivityHomePage home = next(ActivityHomePage.class);
		// Clicking the follow row opens the home page of the follower, B, not of the logged-in
		// user.
		assertEquals(Integer.parseInt(b.userID), home.getIntent().getIntExtra("userID", 0));
	}

	private static void deliverAll(String round) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both tables are emptied first, so each round's type lists reflect only that round's 16
		// deliveries. Each pushID is the round prefix plus the type, such as a4, because a
		// repeated pushID is stored once (see pushesWithoutPushIDAreKept).
		new PushUserDAO(app).clear();
		new PushSystemDAO(app).clear();
		for (int type = 0; type <= 15; type++) {
			deliver(payload(round + type, type, "3"));
		}
	}

	private static List<Integer> userTypes() {
		return types(new PushUserDAO(RuntimeEnvironment.getApplication()).getUserPush());
	}

	private static List<Integer> systemTypes() {
		return types(new PushSystemDAO(RuntimeEnvironment.getApplication()).getSystemPush());
	}

	@Test
	public void typesGoToTheirListsAndSwitchesGateThem() throws Exception {
		storeLogin(register("secret1"));
		deliverAll("a");
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), userTypes());
		// Types 1 to 8 go to the user list, and 0 and 9 to 15 go to the system list.
		assertEquals(Arrays.asList(0, 9, 10, 11, 12, 13, 14, 15), systemTypes());

		// the message center shows both lists; a like opens its dynamic; 清空 empties one list
		ActivityMsgCenter center = Robolectric.buildActivity(ActivityMsgCenter.class).setup().get();
		idle(200);
		ListView sys = (ListView) center.findViewById(R.id.page_msg_system);
		String texts = "";
		for (int i = 0; i < sys.getAdapter().getCount(); i++) {
			texts += ((TextView) sys.getAdapter().getView(i, null, sys).findViewById(R.id.item_msg_system_content)).getText();
		}
		// Content "3" from deliverAll feeds the report count shown in one of the system rows.
		assertTrue(texts, texts.contains("你已经被举报3次"));
		ListView me = (ListView) center.findViewById(R.id.page_msg_me);
		for (int i = 0; i < me.getAdapter().getCount(); i++) {
			if (((PushCustom) me.getAdapter().getItem(i)).getType() == JyPushReceiver.LIKE) {
				me.performItemClick(me.getAdapter().getView(i, null, me), i, i);
			}
		}
		Intent dynamic = shadowOf(center).getNextStartedActivity();
		assertEquals(ActivityCircleDetail.class.getName(), dynamic.getComponent().getClassName());
		// The like push's resourceID 5 becomes the dynamicID of the detail screen.
		assertEquals(5L, dynamic.getLongExtra("dynamicID", 0));
		center.clear(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_negative).performClick();
		assertEquals(0, me.getAdapter().getCount());
		assertEquals(Arrays.asList(), userTypes());
		assertEquals(8, sys.getAdapter().getCount());

		ActivityPush push = Robolectric.buildActivity(ActivityPush.class).setup().get();
		// Each click toggles a switch that starts on. With comment and system off, types 2, 3, 6
		// and 7 and every system type are dropped.
		click(push, R.id.act_push_switch_comment);
		click(push, R.id.act_push_switch_system);
		deliverAll("b");
		assertEquals(Arrays.asList(1, 4, 5, 8), userTypes());
		assertEquals(Arrays.asList(), systemTypes());

		click(push, R.id.act_push_switch_comment);
		click(push, R.id.act_push_switch_system);
		// Turning comment and system back on and praise and fans off keeps exactly the other half.
		// The next test shows that a follow push is type 4 and that the fans switch alone stops
		// it.
		click(push, R.id.act_push_switch_praise);
		click(push, R.id.act_push_switch_fans);
		deliverAll("c");
		assertEquals(Arrays.asList(2, 3, 6, 7), userTypes());
		assertEquals(Arrays.asList(0, 9, 10, 11, 12, 13, 14, 15), systemTypes());
	}

	@Test
	public void pushWithoutMainScreenIsStoredNotifiedAndAcknowledged() throws Exception {
		Account a = register("secret1");
		Account b = register("secret2");
		Account c = register("secret3");
		storeLogin(a);
		// the push service started the process: no main screen, app in the background
		ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("com.mivavel",
				Process.myPid(), null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Arrays.asList(info));

		call("POST", "http://203.0.113.10/mivavel/userRelation/follow/users/" + a.userID, "", b.token);
		deliver(pending(a).get(0).toString());
		assertEquals(Arrays.asList(4), userTypes());
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals(ActivityMsgCenter.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue("acknowledged", waitFor(() -> pending(a).size() == 0));

		// with the fans reminder off it is neither kept nor shown, but still acknowledged
		click(Robolectric.buildActivity(ActivityPush.class).setup().get(), R.id.act_push_switch_fans);
		// Earlier notifications are cancelled so that the count below covers only the second push.
		notificationManager().cancelAll();
		call("POST", "http://203.0.113.10/mivavel/userRelation/follow/users/" + a.userID, "", c.token);
		// A's first push was acknowledged, so the only pending push is C's follow.
		deliver(pending(a).get(0).toString());
		// The list still holds only the first follow: with fans off, the second is not stored.
		assertEquals(Arrays.asList(4), userTypes());
		assertEquals(0, notifications().size());
		assertTrue("acknowledged", waitFor(() -> pending(a).size() == 0));
	}

	@Test
	public void pushesWithoutPushIDAreKept() throws Exception {
		storeLogin(register("secret1"));
		// Pushes without a pushID are never treated as duplicates, so both 5 and 7 are stored.
		deliver(payload(null, 5, ""));
		deliver(payload(null, 7, ""));
		deliver(payload("x", 4, ""));
		// The repeated pushID x is stored once, which leaves a single 4 in the sorted result.
		deliver(payload("x", 4, ""));
		assertEquals(Arrays.asList(4, 5, 7), userTypes());
	}

	@Test
	public void aPushFromAUserWithoutAvatarThumbIsListed() throws Exception {
		storeLogin(register("secret1"));
		// Adds an empty urlOfAvatarThumb to the sender; the row must still be built with the
		// follow text.
		deliver(payload("e", 4, "").replace("\"阿七\"", "\"阿七\",\"urlOfAvatarThumb\":\"\""));
		ActivityMsgCenter center = Robolectric.buildActivity(ActivityMsgCenter.class).setup().get();
		ListView me = (ListView) center.findViewById(R.id.page_msg_me);
		View row = me.getAdapter().getView(0, null, me);
		assertEquals("阿七关注了你", ((TextView) row.findViewById(R.id.item_msg_me_content)).getText().toString());
	}
}
