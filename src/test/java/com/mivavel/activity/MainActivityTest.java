/*
 * Tests the main screen: the nearby list with its paging footer, and the right-hand filter with
 * its radio rows, label and scenic fields. It also covers the mark bar for a chosen scenic spot,
 * the side menu, back and exit handling, being logged in elsewhere, and two custom views. A fixed
 * set of thirteen people is registered once, while the static list is still null. These people are
 * found through a label unique to this run, so each filter can be checked against an exact range
 * of ids. A local HTTP server stands in for the proxy and returns a sign-in page, to check that
 * such answers leave the list and the mark bar as they were.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.DistanceAdapter;
import com.mivavel.widgets.CheckableButton;
import com.mivavel.widgets.PullDownView;
import com.mivavel.widgets.SlideMenu;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Name of label 1 for the people below only: filters on it see no one else on the server. */
	private static final String LABEL = "山水" + System.nanoTime();
	/** Ids: 0-8 men, 9 A, 10 B, 11 C (women who have been to / both / want to go to 1001), 12 D (no gender). */
	private static List<Integer> people;

	/**
	 * Registers an account and sets its profile with the shared label, plus the province and city
	 * shown as 北京北京市 in the list. For a non-zero type it also marks scenic spot 1001, then returns
	 * the numeric user ID.
	 */
	private static int person(String nick, int gender, int type) throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"" + nick + "\",\"gender\":" + gender
				+ ",\"birth\":\"1990-01-01\",\"signature\":\"签名" + nick + "\",\"provinceID\":11,\"cityID\":1101,"
				+ "\"userLabels\":[{\"userLabelID\":1,\"userLabelName\":\"" + LABEL + "\"}]}", a.token);
		// Type 1 is been, 2 want and 3 both, the same bits that markMergeAndIcons checks.
		if (type != 0) {
			call("POST", "http://203.0.113.10/mivavel/far/markScenic", "{\"scenicID\":1001,\"typeOfPlaceMark\":" + type
					+ "}", a.token);
		}
		return Integer.parseInt(a.userID);
	}

	private static void people() throws Exception {
		// The list is filled only while it is null; its order fixes the index ranges used by
		// confirm.
		if (people == null) {
			people = new ArrayList<Integer>();
			for (int i = 0; i < 9; i++) {
				people.add(person("路人" + i, 1, 0));
			}
			people.add(person("阿甲", 2, 1));
			people.add(person("阿乙", 2, 3));
			people.add(person("阿丙", 2, 2));
			people.add(person("阿丁", 0, 0));
		}
	}

	/** Calls answered by the portal below, as "METHOD path". */
	static final List<String> ANSWERED = Collections.synchronizedList(new ArrayList<String>());

	/** A Wi-Fi sign-in page in place of the proxy: every request is answered 200 with its HTML. */
	static HttpServer portal() throws Exception {
		// Cleared first, so only calls made while this portal runs are counted.
		ANSWERED.clear();
		// Port 0 takes any free port on the loopback address; the real port is read back below.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			byte[] page = "<html>sign in</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
			// Recorded after the response is sent and the exchange closed, so once a call appears
			// here its answer has already gone to the app.
			ANSWERED.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		});
		s.start();
		// Only the proxy port changes; requests the app sends through the proxy now reach this
		// server.
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		return s;
	}

	/** Waits until the portal has answered those calls (each as often as listed) and the app has had their answers. */
	static void answered(String... calls) throws Exception {
		assertTrue(waitFor(() -> {
			List<String> left = new ArrayList<String>(ANSWERED);
			// Each listed call removes one matching entry from a copy, so a call listed twice
			// needs two answers, for example two POST /mivavel/far/page/1.
			return Arrays.stream(calls).allMatch(left::remove);
		}));
		// Gives the app 300 ms to handle the last answer after the portal logged it.
		idle(300);
	}

	static void leave(HttpServer portal) {
		// The test server's port is put back before the portal stops, so later requests reach the
		// test server again.
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		portal.stop(0);
	}

	private static MainActivity open() throws Exception {
		people();
		storeLogin(register("secret1"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The footer reads 加载更多 once the first page has loaded, and open waits for that before
		// returning.
		assertTrue(waitFor(() -> "加载更多".equals(footer(main).getText().toString())));
		return main;
	}

	private static ListView list(Activity main) {
		return ((PullDownView) main.findViewById(R.id.act_main_pv)).getListView();
	}

	private static TextView footer(Activity main) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list(main).getAdapter();
		// The footer is the adapter's last item, after all rows.
		return (TextView) a.getView(a.getCount() - 1, null, list(main));
	}

	private static DistanceAdapter adapter(Activity main) {
		return (DistanceAdapter) ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
	}

	/** Taps "加载更多" until the app says it was the last page; returns the ids shown. */
	private static List<Integer> pageToEnd(final Activity main) throws Exception {
		while (true) {
			// Counted before each tap; a toast count that grows during the load means this tap
			// reached the last page.
			final int toasts = ShadowToast.shownToastCount();
			footer(main).performClick();
			assertTrue(waitFor(() -> "加载更多".equals(footer(main).getText().toString())));
			if (ShadowToast.shownToastCount() > toasts) {
				// The new toast must be the last-page message, not some other one.
				assertEquals("已经是最后一页了", toast());
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < adapter(main).getCount(); i++) {
					ids.add(adapter(main).getItem(i).getTargetUserID());
				}
				return ids;
			}
		}
	}

	private static void pickFirstScenic(Activity main) {
		click(main, R.id.menu_right_scenic);
		// Opens the scenic wheel popup; finishing without scrolling takes its first entry.
		PopupWindow wheel = shadowOf(main.getApplication()).getLatestPopupWindow();
		wheel.getContentView().findViewById(R.id.pop_wheel_finish).performClick(); // 北京, 北京市, 故宫博物院
	}

	/** Confirms the filter; the list, paged to its end, must hold people from to last, no one else. */
	private static void confirm(final Activity main, int from, int last) throws Exception {
		// An inclusive range into people; for example from 9 to 10 gives A and B.
		List<Integer> expected = people.subList(from, last + 1);
		final int[] changes = {0};
		// Counting data changes lets the wait below end only after the confirm's new first page
		// has been applied.
		adapter(main).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		click(main, R.id.menu_right_confirm);
		assertTrue(waitFor(() -> changes[0] > 0));
		List<Integer> shown = pageToEnd(main);
		assertTrue(shown.containsAll(expected));
		// Equal sizes, with every expected id present, leave no room for anyone else as long as no
		// id repeats.
		assertEquals(expected.size(), shown.size());
	}

	/** male, female, all, there, been, want: 1 checked. */
	private static String checked(Activity main) {
		// One digit per button in the order listed, so 001100 means all and there are checked.
		String s = "";
		for (int id : new int[] {R.id.filter_check_male, R.id.filter_check_female, R.id.filter_check_all,
				R.id.filter_check_there, R.id.filter_check_beento, R.id.filter_check_want}) {
			s += ((CheckableButton) main.findViewById(id)).isChecked() ? 1 : 0;
		}
		return s;
	}

	private static int icon(Activity main, int id) {
		Drawable d = main.findViewById(id).getBackground();
		// Returns 0 when the view has no background, as after markMergeAndIcons clears it.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void nearbyPeopleFilterAndHomePage() throws Exception {
		MainActivity main = open();
		List<Integer> all = pageToEnd(main);
		// Every one of the thirteen people appears, and the set-size check rules out any row shown
		// twice across pages.
		assertTrue(all.containsAll(people) && new HashSet<Integer>(all).size() == all.size());
		// A's row, drawn in the row view that showed D (no gender) before
		View row = adapter(main).getView(all.indexOf(people.get(12)), null, list(main));
		row = adapter(main).getView(all.indexOf(people.get(9)), row, list(main));
		assertEquals("阿甲", ((TextView) row.findViewById(R.id.distance_item_nick)).getText().toString());
		assertEquals("北京北京市|0.0km", ((TextView) row.findViewById(R.id.distance_item_address)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.distance_item_gender_age).getVisibility());

		// Calls the filter button's handler directly with a null view to open the filter panel.
		main.filter(null);
		click(main, R.id.filter_check_female);
		click(main, R.id.filter_check_beento);
		type(main, R.id.menu_right_label, LABEL);
		pickFirstScenic(main);
		// Female, been there, the label and the first scenic spot leave A (been) and B (both).
		confirm(main, 9, 10);
		assertTrue(waitFor(() -> main.findViewById(R.id.act_main_mark_label).getVisibility() == View.VISIBLE));

		// Position 0 of the filtered list is B, whose home page opens.
		list(main).performItemClick(null, 0, 0);
		ActivityHomePage home = next(ActivityHomePage.class);
		assertTrue(waitFor(() -> "阿乙".equals(((TextView) home.findViewById(R.id.act_home_title)).getText().toString())));
	}

	@Test
	public void filterRadioGroupsAndFields() throws Exception {
		MainActivity main = open();
		// The defaults are all in the gender row and there in the mark row.
		assertEquals("001100", checked(main));
		// the first button of a row leaves room for the others
		assertTrue(main.findViewById(R.id.filter_check_all).getWidth() > 0
				&& main.findViewById(R.id.filter_check_want).getWidth() > 0);
		click(main, R.id.filter_check_male);
		// Tapping the checked button again keeps it checked; each row acts as a radio group.
		click(main, R.id.filter_check_male);
		assertEquals("100100", checked(main));
		click(main, R.id.filter_check_female);
		click(main, R.id.filter_check_want);
		assertEquals("010001", checked(main));
		click(main, R.id.filter_check_beento);
		assertEquals("010010", checked(main));

		type(main, R.id.menu_right_label, LABEL);
		click(main, R.id.filter_check_all);
		click(main, R.id.filter_check_there);
		// All genders, any mark and the label, with no scenic spot, give all thirteen and hide the
		// mark bar.
		confirm(main, 0, 12);
		assertEquals(View.GONE, main.findViewById(R.id.act_main_mark_label).getVisibility());
		click(main, R.id.filter_check_male);
		// Male only gives the nine men, ids 0 to 8.
		confirm(main, 0, 8);
		click(main, R.id.filter_check_female);
		pickFirstScenic(main);
		// Female with the first scenic spot and any mark gives A, B and C, who all marked it.
		confirm(main, 9, 11);
		click(main, R.id.filter_check_want);
		// Want gives B (both) and C (want).
		confirm(main, 10, 11);
		click(main, R.id.filter_check_beento);
		// Been gives A (been) and B (both).
		confirm(main, 9, 10);

		click(main, R.id.menu_right_reset);
		// Reset restores the default buttons, empties the label and puts the scenic field back to
		// its placeholder.
		assertEquals("001100", checked(main));
		assertEquals("", ((TextView) main.findViewById(R.id.menu_right_label)).getText().toString());
		assertEquals("景点", ((TextView) main.findViewById(R.id.menu_right_scenic)).getText().toString());
		type(main, R.id.menu_right_label, LABEL);
		confirm(main, 0, 12);
		assertEquals(View.GONE, main.findViewById(R.id.act_main_mark_label).getVisibility());
	}

	@Test
	public void markMergeAndIcons() throws Exception {
		final MainActivity main = open();
		String token = JYApplication.getInstance().getToken();
		// This user marks spot 1001 with both bits, 3, before the screen shows the bar for it.
		call("POST", "http://203.0.113.10/mivavel/far/markScenic", "{\"scenicID\":1001,\"typeOfPlaceMark\":3}", token);
		pickFirstScenic(main);
		int gone = R.id.act_main_mark_gone_btn, want = R.id.act_main_mark_want_btn;
		// taps, then the mark bits expected on the server and in the icons; a reset keeps the bar on its spot
		int[][] steps = {{R.id.menu_right_confirm, 3}, {gone, 2}, {want, 0}, {gone, 1}, {want, 3},
				{R.id.menu_right_reset, gone, 2}};
		for (final int[] step : steps) {
			// the app's answer sets both icons, a tap only one
			main.findViewById(R.id.act_main_mark_icon_gone).setBackground(null);
			main.findViewById(R.id.act_main_mark_icon_want).setBackground(null);
			for (int i = 0; i < step.length - 1; i++) {
				click(main, step[i]);
			}
			// The last entry of each step is the expected bits; the others are the views to tap.
			final int bits = step[step.length - 1];
			assertTrue(waitFor(() -> icon(main, R.id.act_main_mark_icon_gone) == ((bits & 1) != 0
					? R.mipmap.distance_icon_gone_selected : R.mipmap.distance_icon_gone_normal)
					&& icon(main, R.id.act_main_mark_icon_want) == ((bits & 2) != 0
							? R.mipmap.distance_icon_want_selected : R.mipmap.distance_icon_want_normal)));
			// The server's mark for this user and spot must match the icons after every step.
			assertEquals(bits, call("GET", "http://203.0.113.10/mivavel/far/scenicMark/scenic/1001", null, token)
					.path("relationScenics").path(0).path("typeOfPlaceMark").asInt());
		}
		HttpServer portal = portal();
		try {
			click(main, R.id.act_main_mark_gone_btn);
			// Under the portal, a tap on gone must still lead to a GET of the spot's marks,
			// answered by the sign-in page.
			answered("GET /mivavel/far/scenicMark/scenic/1001");
		} finally {
			leave(portal);
		}
	}

	@Test
	public void aSignInPageInPlaceOfTheAnswersLeavesListAndPageAsTheyWere() throws Exception {
		final MainActivity main = open();
		type(main, R.id.menu_right_label, LABEL);
		final boolean[] refreshed = {false};
		adapter(main).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		click(main, R.id.menu_right_confirm);
		// With the label set, the first page holds 10 of the 13 people.
		assertTrue(waitFor(() -> refreshed[0] && adapter(main).getCount() == 10));
		HttpServer portal = portal();
		try {
			// Asks for page 2, then page 1 again by confirming, then page 1 from a second
			// MainActivity; the sign-in page answers all three.
			footer(main).performClick();
			assertTrue(waitFor(() -> "加载更多".equals(footer(main).getText().toString())));
			click(main, R.id.menu_right_confirm);
			final MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(waitFor(() -> "加载更多".equals(footer(other).getText().toString())));
			answered("POST /mivavel/far/page/2", "POST /mivavel/far/page/1", "POST /mivavel/far/page/1");
		} finally {
			leave(portal);
		}
		// None of the HTML answers changed the rows already shown.
		assertEquals(10, adapter(main).getCount());
		List<Integer> shown = pageToEnd(main); // the failed page is asked again
		assertTrue(shown.size() == people.size() && shown.containsAll(people));
	}

	@Test
	public void sideMenuBackAndExit() throws Exception {
		MainActivity main = open();
		// PUSH and CHAT make both unread dots visible before the menu is used.
		main.refreshUI(MainActivity.PUSH);
		main.refreshUI(MainActivity.CHAT);
		View pushDot = main.findViewById(R.id.menu_msg_center_unread), chatDot = main.findViewById(R.id.menu_contact_unread);
		assertTrue(pushDot.getVisibility() == View.VISIBLE && chatDot.getVisibility() == View.VISIBLE);
		int[] items = {R.id.menu_avatar, R.id.menu_photo, R.id.menu_friend, R.id.menu_friend_circle, R.id.menu_contact,
				R.id.menu_msg_center, R.id.menu_setting};
		Class<?>[] screens = {ActivityUserInfo.class, ActivityMyPhoto.class, ActivityFriend.class, ActivityCircle.class,
				ActivityContact.class, ActivityMsgCenter.class, ActivitySetting.class};
		for (int i = 0; i < items.length; i++) {
			// Each item is reached by opening the side menu first, and it must open its own
			// screen.
			click(main, R.id.act_main_menu);
			click(main, items[i]);
			next(screens[i].asSubclass(Activity.class));
		}
		// After every screen has been visited, both dots are hidden.
		assertTrue(pushDot.getVisibility() == View.GONE && chatDot.getVisibility() == View.GONE);
		click(main, R.id.act_main_menu);
		click(main, R.id.menu_distance);
		assertTrue(((SlideMenu) main.findViewById(R.id.main_layout)).isMainScreenShowing());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back closes the open filter panel and then the side menu, returning true each time; the
		// third press only toasts and returns false.
		main.filter(null);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		click(main, R.id.act_main_menu);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		SecurityManager old = System.getSecurityManager();
		final int[] status = {-1};
		// checkPermission allows everything else, while checkExit records the code and throws so
		// that System.exit does not end the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			// The next back press after the toast exits with status 0 and finishes the screen.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			// System.exit stopped
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedInElsewhere() throws Exception {
		MainActivity main = open();
		// the SDK's side: the listener this MainActivity registered last
		Field f = EMChatManager.class.getDeclaredField("connectionListeners");
		// Reflection reaches the private list so the test can call the listener as the SDK would.
		f.setAccessible(true);
		List<?> listeners = (List<?>) f.get(EMChatManager.getInstance());
		EMConnectionListener mine = (EMConnectionListener) listeners.get(listeners.size() - 1);
		// Error -1 brings up no dialog.
		mine.onDisconnected(-1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Error -1014 shows a dialog that cannot be cancelled, and the token is cleared before any
		// tap.
		mine.onDisconnected(-1014);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
		assertEquals("同一帐号已在其他设备登录", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("", JYApplication.getInstance().getToken());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> main.isFinishing()));
		next(ActivityLogin.class);
	}

	@Test
	public void matchAndGenderViewsBuiltInCodeOrWithAttributes() {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		com.mivavel.widgets.MatchValue inCode = new com.mivavel.widgets.MatchValue(c);
		// In code the value is set afterwards; in the declared view it comes from the matchValue
		// attribute.
		inCode.setValue(20);
		assertEquals("20", ((TextView) inCode.findViewById(R.id.match_value_degree)).getText().toString());
		com.mivavel.widgets.MatchValue declared = new com.mivavel.widgets.MatchValue(c,
				Robolectric.buildAttributeSet().addAttribute(R.attr.matchValue, "35").build());
		assertEquals("35", ((TextView) declared.findViewById(R.id.match_value_degree)).getText().toString());
		com.mivavel.widgets.GenderAgeView gender = new com.mivavel.widgets.GenderAgeView(c);
		// Gender 2 leaves the view visible.
		gender.setGender(2);
		assertEquals(View.VISIBLE, gender.getVisibility());
	}
}
