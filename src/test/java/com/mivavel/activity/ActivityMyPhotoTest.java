/*
 * Robolectric tests of ActivityMyPhoto, a grid of the signed-in user's own pictures, each tied to
 * a dynamic. The pull helper calls the activity's header and footer refresh callbacks directly
 * instead of dragging. It then idles and returns the toast shown by that refresh alone. One test
 * pages through 12 posts, adds a post, deletes one and opens a detail. The other checks the toasts
 * for an empty album.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static com.mivavel.activity.ActivityCircleDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.beans.Picture;
import com.mivavel.widgets.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyPhotoTest {

	static GridView grid(ActivityMyPhoto p) {
		return (GridView) p.findViewById(R.id.act_my_photo_grid);
	}

	static long item(ActivityMyPhoto p, int i) {
		return ((Picture) grid(p).getAdapter().getItem(i)).getDynamicID();
	}

	/** Pull up (more = true) or down, and the toast it shows, or null. */
	static String pull(final ActivityMyPhoto p, boolean more) throws Exception {
		// Clearing toasts first makes a null result mean this refresh showed none.
		ShadowToast.reset();
		PullToRefreshView pv = (PullToRefreshView) p.findViewById(R.id.act_my_photo_pull);
		if (more) {
			p.onFooterRefresh(pv);
		} else {
			p.onHeaderRefresh(pv);
		}
		idle(500);
		return toast();
	}

	@Test
	public void pagesDeletesAndOpensMyPhotos() throws Exception {
		Account ann = user("Ann");
		for (int i = 0; i < 12; i++) {
			post(ann);
		}
		login(ann);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_photo);
		final ActivityMyPhoto p = next(ActivityMyPhoto.class);
		// The first page holds 10 of the 12 posts; one more brings the other 2, and a second more
		// reports there are none left.
		assertTrue(waitFor(() -> grid(p).getAdapter().getCount() == 10));
		assertNull(pull(p, true));
		assertEquals(12, grid(p).getAdapter().getCount());
		assertEquals("没有更多照片了", pull(p, true));

		long added = post(ann);
		assertNull(pull(p, false));
		assertEquals(13, grid(p).getAdapter().getCount());
		// The header refresh puts the newest post first.
		assertEquals(added, item(p, 0));

		grid(p).getOnItemLongClickListener().onItemLongClick(grid(p), null, 0, 0);
		popup().getContentView().findViewById(R.id.pop_positive).performClick();
		// The count drops as soon as the delete is confirmed, before the server has removed the
		// dynamic, which is then awaited.
		assertEquals(12, grid(p).getAdapter().getCount());
		assertTrue(waitFor(() -> dynamic(ann, added).size() == 0));
		// All 12 remaining posts are already loaded, so a more again reports no more photos.
		assertEquals("没有更多照片了", pull(p, true));

		grid(p).performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityCircleDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(p, 0), detail.getLongExtra("dynamicID", 0));
	}

	@Test
	public void emptyAlbumSaysSo() throws Exception {
		login(user("Cat"));
		final ActivityMyPhoto p = Robolectric.buildActivity(ActivityMyPhoto.class).setup().get();
		idle(500);
		// With no posts, the pull shows the empty-album toast, while a more shows no toast and
		// adds nothing.
		assertEquals("还没有照片哦", pull(p, false));
		assertNull(pull(p, true));
		assertEquals(0, grid(p).getAdapter().getCount());
	}
}
