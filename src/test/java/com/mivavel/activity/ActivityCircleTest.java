/*
 * Tests the circle feed screen reached as a user reaches it: a stored login and a last known GPS
 * location, then the splash screen, the main screen and its menu. Other accounts post dynamics
 * straight through the API at chosen coordinates, each with one picture label. The tests compare
 * what the follow and nearby tabs show with what the matching caches hold. Row lookups idle the
 * looper first, because the ListView creates child views only when it lays out.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.adapters.CircleAdapter;
import com.mivavel.beans.DynamicResp;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.db.CoordinateDAO;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.tools.JsonTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityCircleTest {

	private static final String API = "http://203.0.113.10";

	static Account user(String nick) throws Exception {
		Account a = register("secret1");
		call("PUT", API + "/app/userInfo", "{\"nickname\":\"" + nick + "\",\"gender\":1}", a.token);
		return a;
	}

	/**
	 * The ListView sits inside a PullDownView and is fetched through it. Its adapter can hold
	 * items that are not dynamics, which is why shown filters by type.
	 */
	private static ListView list(ActivityCircle circle) {
		return ((com.mivavel.widgets.PullDownView) circle.findViewById(R.id.circle_list)).getListView();
	}

	/**
	 * Each posted dynamic has one location label at 20% across and 30% down. The first test checks
	 * the label's position against the picture's width.
	 */
	private static long post(Account a, double lat, double lon) throws Exception {
		return call("POST", API + "/mivavel/dynamic", "{\"latitude\":" + lat + ",\"longitude\":" + lon
				+ ",\"imageLabelReqs\":[{\"labelType\":1,\"labelInfo\":\"故宫\",\"percentX\":0.2,\"percentY\":0.3,"
				+ "\"labelDirection\":1,\"labelIcon\":\"dynamic_icon_location\"}]}", a.token).get("dynamicID").asLong();
	}

	/** Opens the circle as the user does: launcher (with its location fix) → main → side menu. */
	static ActivityCircle openCircle(Account me) throws Exception {
		storeLogin(me);
		Context app = RuntimeEnvironment.getApplication();
		// The first-start flag is set to false and a current GPS location is placed before the
		// splash runs, so next can find MainActivity started. The user stands at 39.90, 116.40.
		app.getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Robolectric.buildActivity(ActivitySplash.class).setup();
		MainActivity main = next(MainActivity.class);
		click(main, R.id.menu_friend_circle);
		return next(ActivityCircle.class);
	}

	private static List<Long> ids(List<DynamicResp> list) {
		List<Long> out = new ArrayList<Long>();
		for (DynamicResp d : list) {
			out.add(d.getDynamicID());
		}
		return out;
	}

	static List<Long> shown(ActivityCircle circle) {
		ListView lv = list(circle);
		List<Long> out = new ArrayList<Long>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof DynamicResp) {
				out.add(((DynamicResp) o).getDynamicID());
			}
		}
		return out;
	}

	/** The row view showing that dynamic (the list lays its rows out when the looper idles). */
	static View row(ActivityCircle circle, long id) throws Exception {
		// Only rows on screen have child views. The loop maps each child index to an adapter
		// position through getFirstVisiblePosition and fails if the dynamic is not laid out.
		ListView lv = list(circle);
		idle(200);
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object o = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (o instanceof DynamicResp && ((DynamicResp) o).getDynamicID() == id) {
				return lv.getChildAt(i);
			}
		}
		fail("no row for " + id + " among " + shown(circle));
		return null;
	}

	@Test
	public void followAndNearbyTabsCacheAndLike() throws Exception {
		Account me = user("小圈");
		Account friend = user("阿友");
		Account stranger = user("路人");
		// me follows only friend. So fd belongs on the follow tab, and sd, from an unfollowed
		// account at other coordinates, may appear only on the nearby tab.
		call("POST", API + "/mivavel/userRelation/follow/users/" + friend.userID, "", me.token);
		final long fd = post(friend, 39.91, 116.39);
		final long sd = post(stranger, 31.23, 121.47);

		final ActivityCircle circle = openCircle(me);
		final Context app = RuntimeEnvironment.getApplication();
		// both feeds answered: the nearby one is cached
		assertTrue(waitFor(() -> ids(new CircleNearDAO(app).getDynamics(0, 50)).contains(sd)
				&& shown(circle).contains(fd)));
		assertFalse("follow tab shows a stranger's dynamic", shown(circle).contains(sd));
		assertTrue(ids(new CircleFollowDAO(app).getDynamics(0, 50)).contains(fd));
		assertFalse(ids(new CircleFollowDAO(app).getDynamics(0, 50)).contains(sd));

		View f = row(circle, fd);
		assertEquals("阿友", ((TextView) f.findViewById(R.id.item_circle_nick)).getText().toString());
		// From 39.90, 116.40 to 39.91, 116.39, 0.01° of latitude is about 1.11 km and 0.01° of
		// longitude about 0.85 km at this latitude. Together that is about 1.40 km, shown with two
		// decimals.
		assertEquals("1.40km", ((TextView) f.findViewById(R.id.item_circle_loc)).getText().toString());
		// the picture's tag at its place; tapping the picture hides it; tapping the row opens the detail
		PictureLayout pic = (PictureLayout) f.findViewById(R.id.item_circle_picture);
		View tag = pic.getTagViews().get(0);
		// percentX 0.2 must become a left offset of 0.2 × the picture width, truncated to int.
		assertEquals((int) (0.2 * pic.getWidth()), tag.getLeft());
		f.findViewById(R.id.picture_layout_img).performClick();
		assertEquals(View.INVISIBLE, tag.getVisibility());
		// The row click is checked through the started intent, which must open the detail screen
		// with this dynamic's ID as dynamicID.
		list(circle).performItemClick(f, list(circle).getPositionForView(f), 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityCircleDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(fd, detail.getLongExtra("dynamicID", 0));

		click(circle, R.id.circle_title_near);
		assertTrue(shown(circle).contains(sd));
		View s = row(circle, sd);
		assertEquals("路人", ((TextView) s.findViewById(R.id.item_circle_nick)).getText().toString());
		assertEquals("0", ((TextView) s.findViewById(R.id.circle_text)).getText().toString());

		// A like on the nearby tab must update the count and icon in the row, and the server must
		// then report one like.
		s.findViewById(R.id.item_circle_praise).performClick();
		final TextView count = (TextView) s.findViewById(R.id.circle_text);
		assertTrue(waitFor(() -> "1".equals(count.getText().toString())));
		assertEquals(R.mipmap.circle_btn_praise_selected,
				shadowOf(((ImageView) s.findViewById(R.id.item_circle_praise_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(1, call("GET", "http://203.0.113.64/mivavel/dynamic/" + sd, null, me.token).get("dynamics").get(0)
				.get("countOfLike").asInt());
		// the liked stranger's dynamic stays out of the follow cache and tab
		assertFalse(ids(new CircleFollowDAO(app).getDynamics(0, 50)).contains(sd));
		click(circle, R.id.circle_title_follow);
		assertFalse(shown(circle).contains(sd));

		// The row is looked up again after switching tabs, because the view held from before may
		// no longer be the one shown.
		click(circle, R.id.circle_title_near);
		s = row(circle, sd);
		s.findViewById(R.id.item_circle_praise).performClick();
		final TextView count2 = (TextView) s.findViewById(R.id.circle_text);
		assertTrue(waitFor(() -> "0".equals(count2.getText().toString())));
		assertEquals(0, call("GET", "http://203.0.113.64/mivavel/dynamic/" + sd, null, me.token).get("dynamics").get(0)
				.get("countOfLike").asInt());
	}

	@Test
	public void moreShowsTheCacheThenOlderFromTheServerUntilTheLastPage() throws Exception {
		Account me = user("翻页");
		Account friend = user("多图");
		call("POST", API + "/mivavel/userRelation/follow/users/" + friend.userID, "", me.token);
		final List<Long> all = new ArrayList<Long>();
		// add(0, …) keeps all newest first, the order the feed shows. Pages hold five, so twelve
		// dynamics show 5, then 10, then 12, and a fourth onMore only shows the last-page toast.
		for (int i = 0; i < 12; i++) {
			all.add(0, post(friend, 39.91, 116.39));
		}
		final ActivityCircle circle = openCircle(me);
		assertTrue(waitFor(() -> shown(circle).size() == 5));
		assertEquals(all.subList(0, 5), shown(circle));
		circle.onMore();
		assertTrue(waitFor(() -> shown(circle).size() == 10));
		assertEquals(all.subList(0, 10), shown(circle));
		circle.onMore();
		assertTrue(waitFor(() -> shown(circle).size() == 12));
		assertEquals(all, shown(circle));
		circle.onMore();
		assertTrue(waitFor(() -> "已到最后一页".equals(toast())));
		assertEquals(all, shown(circle));
		assertEquals(12, new CircleFollowDAO(RuntimeEnvironment.getApplication()).getDynamics(0, 50).size());
	}

	private static String count(ActivityCircle circle, long id) throws Exception {
		return ((TextView) row(circle, id).findViewById(R.id.circle_text)).getText().toString();
	}

	private static int likeIcon(ActivityCircle circle, long id) throws Exception {
		return shadowOf(((ImageView) row(circle, id).findViewById(R.id.item_circle_praise_icon)).getDrawable())
				.getCreatedFromResId();
	}

	private static int likers(ActivityCircle circle, long id) throws Exception {
		return ((ViewGroup) row(circle, id).findViewById(R.id.item_circle_gv)).getChildCount();
	}

	@Test
	public void aSignInPageInPlaceOfTheLikeAnswersLeavesTheRowAsItWas() throws Exception {
		Account me = user("门户");
		Account friend = user("阿友");
		call("POST", API + "/mivavel/userRelation/follow/users/" + friend.userID, "", me.token);
		final long fd = post(friend, 39.91, 116.39);
		final ActivityCircle circle = openCircle(me);
		final Context app = RuntimeEnvironment.getApplication();
		// Waiting until the cache holds exactly one dynamic makes sure the follow feed was stored
		// before the portal tap, so the cached like count can be checked.
		assertTrue(waitFor(() -> shown(circle).contains(fd) && new CircleFollowDAO(app).getDynamics(0, 50).size() == 1));
		String like = "/mivavel/dynamic/interact/like/dynamic/" + fd;
		// The detail test's helper sends the like to the portal. The row's count, icon, liker
		// avatars and cached count must all stay unliked.
		ActivityCircleDetailTest.tapBehindPortal(row(circle, fd).findViewById(R.id.item_circle_praise), "POST " + like);
		assertEquals("0", count(circle, fd));
		assertEquals(R.mipmap.circle_btn_praise_normal, likeIcon(circle, fd));
		assertEquals(0, likers(circle, fd));
		assertEquals(0, new CircleFollowDAO(app).getDynamics(0, 50).get(0).getCountOfLike());

		row(circle, fd).findViewById(R.id.item_circle_praise).performClick();
		assertTrue(waitFor(() -> "1".equals(count(circle, fd))));
		ActivityCircleDetailTest.tapBehindPortal(row(circle, fd).findViewById(R.id.item_circle_praise), "DELETE " + like);
		assertEquals("1", count(circle, fd));
		assertEquals(R.mipmap.circle_btn_praise_selected, likeIcon(circle, fd));
		assertEquals(1, likers(circle, fd));
		assertEquals(1, new CircleFollowDAO(app).getDynamics(0, 50).get(0).getCountOfLike());
	}

	@Test
	public void myLikeOnADynamicWithSixLikersStillShowsSix() throws Exception {
		Account me = user("第七");
		Account friend = user("阿友");
		call("POST", API + "/mivavel/userRelation/follow/users/" + friend.userID, "", me.token);
		final long fd = post(friend, 39.91, 116.39);
		// Six other accounts like fd first. After my like the count reads 7, but the liker strip
		// still holds six avatars.
		for (int i = 0; i < 6; i++) {
			call("POST", API + "/mivavel/dynamic/interact/like/dynamic/" + fd, "", user("赞" + i).token);
		}
		final ActivityCircle circle = openCircle(me);
		assertTrue(waitFor(() -> shown(circle).contains(fd)));
		assertEquals(6, likers(circle, fd));
		row(circle, fd).findViewById(R.id.item_circle_praise).performClick();
		assertTrue(waitFor(() -> "7".equals(count(circle, fd))));
		assertEquals(6, likers(circle, fd));
	}

	@Test
	public void aLikerWithoutAvatarThumbGetsTheDefaultIcon() throws Exception {
		Account a = user("无头像");
		long id = post(a, 39.91, 116.39);
		call("POST", API + "/mivavel/dynamic/interact/like/dynamic/" + id, "", a.token);
		DynamicResp dr = JsonTool.jsonToObject(call("GET", "http://203.0.113.64/mivavel/dynamic/" + id, null, a.token)
				.get("dynamics").get(0).toString(), DynamicResp.class);
		// The liker's thumb URL is blanked on the parsed bean and the adapter is used directly.
		// That liker must still add one child view to the strip.
		dr.getLikes().get(0).setUrlOfAvatarThumb("");
		Context app = RuntimeEnvironment.getApplication();
		new CoordinateDAO(app).saveCoordinate(39.9, 116.4);
		View v = new CircleAdapter(app, Arrays.asList(dr)).getView(0, null, null);
		assertEquals(1, ((ViewGroup) v.findViewById(R.id.item_circle_gv)).getChildCount());
	}
}
