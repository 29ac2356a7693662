/*
 * Robolectric tests for posting a photo: picking it from a fake MediaStore gallery, cropping,
 * filtering, tagging on ActivityAddTag and publishing. The posted dynamic is then read back from
 * the server to check coordinates, labels and the uploaded image bytes. Where a screen is started
 * for a result, the test builds it from the intent taken by started() and passes its result back
 * with receiveResult, so the order of build, click and receiveResult calls mirrors how Android
 * delivers results. Gallery.picture is shared static state: each test sets it before registering
 * the provider under the "media" authority.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.picturetag.PictureTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostPhotoTest {

	/** The device's gallery (MediaStore images): one picture file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Absolute path of the single picture; it is read on every query, so it must be set before
		 * the provider is queried.
		 */
		static String picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any other URI gets null rather than an empty cursor, unlike the Gallery in
			// SignUpTest.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return null;
			}
			// The one row follows whatever projection is asked for: the _data column gets the path
			// and every other column "1". For example, {_id, _data} gives {"1", path}.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				row[k] = projection[k].equals("_data") ? picture : "1";
			}
			c.addRow(row);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a solid 300x200 bitmap of the colour as a JPEG at quality 95 into the cache dir and
	 * returns its path; nanoTime in the name keeps two calls from sharing a file.
	 */
	private static String picture(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static Intent started() throws Exception {
		// The one-element array lets the lambda store the intent it found. Each call consumes one
		// started intent, because getNextStartedActivity removes what it returns.
		final Intent[] i = new Intent[1];
		assertTrue(waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return i[0];
	}

	/** Taps the view showing that text (buttons with an android:onClick and no id). */
	private static boolean tap(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tap(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void tap(Activity a, String text) {
		assertTrue(text, tap(a.getWindow().getDecorView(), text));
	}

	/** Opens a tag chooser from the picture's buttons, fills it and brings its result back. */
	private static void addTag(ActivityAddTag addTag, int button, int pick, int input, int add, String text)
			throws Exception {
		click(addTag, R.id.picture_layout_img);
		click(addTag, button);
		Intent i = started();
		// The chooser's class comes from the started intent, so one helper serves the location,
		// emoji and weather choosers.
		Activity chooser = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
		// 0 means no icon is picked; generated resource ids are never 0.
		if (pick != 0) {
			click(chooser, pick);
		}
		type(chooser, input, text);
		click(chooser, add);
		// The result is delivered against the same intent that started the chooser, which is how
		// receiveResult matches it to the request.
		shadowOf(addTag).receiveResult(i, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** Publishes and returns the newest dynamic of the user as the server holds it. */
	private static JsonNode publish(ActivityAddTag addTag, Account me) throws Exception {
		// The upload uses this token; the failed-upload test swaps it out to make the upload fail.
		assertTrue(waitFor(() -> !JYApplication.getInstance().getQnToken().isEmpty()));
		tap(addTag, "发布");
		// Publishing ends by finishing ActivityAddTag. Only then is page 0 of the user's dynamics
		// fetched, and its first entry is taken.
		assertTrue(waitFor(addTag::isFinishing));
		return call("GET", "http://203.0.113.10/mivavel/dynamic/user/" + me.userID + "/up/dynamic/0", null, me.token)
				.get("dynamics").get(0);
	}

	/**
	 * Flattens a label to "type info icon direction x,y", e.g. "1 故宫 dynamic_icon_location 1
	 * 0.0,0.0"; the doubles print through Double.toString.
	 */
	private static String label(JsonNode l) {
		return l.get("labelType").asInt() + " " + l.get("labelInfo").asText() + " " + l.get("labelIcon").asText() + " "
				+ l.get("labelDirection").asInt() + " " + l.get("percentX").asDouble() + "," + l.get("percentY").asDouble();
	}

	@Test
	public void galleryPhotoCroppedFilteredTaggedPublished() throws Exception {
		Account me = ActivityCircleTest.user("拍客");
		Gallery.picture = picture(0xff3366cc);
		Robolectric.setupContentProvider(Gallery.class, "media");
		final ActivityCircle circle = ActivityCircleTest.openCircle(me);

		click(circle, R.id.act_circle_camera);
		CameraActivity camera = next(CameraActivity.class);
		click(camera, R.id.camera_photos_modify);
		Intent pick = started();
		ActivityLocalPhoto photos = Robolectric.buildActivity(ActivityLocalPhoto.class, pick).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.act_local_photo_grid);
		// Exactly one cell, because the provider returns one row.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent cropIntent = started();
		assertEquals(Gallery.picture, cropIntent.getStringExtra("imagePath"));
		ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, cropIntent).setup().get();
		idle(100);
		tap(crop, "下一步");
		// Crop's result goes to the photo list, which finishes and hands it on to the camera
		// screen that started it with the pick intent.
		shadowOf(photos).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(photos.isFinishing());
		shadowOf(camera).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

		ActivityAddFilter filter = next(ActivityAddFilter.class);
		click(filter, R.id.act_add_filter_filter2);
		tap(filter, "下一步");
		ActivityAddTag addTag = next(ActivityAddTag.class);
		String path = addTag.getIntent().getStringExtra("path");
		idle(200);
		addTag(addTag, R.id.pic_layout_btn_location, 0, R.id.act_choose_location_input, R.id.act_choose_location_add,
				" 故宫 ");
		JsonNode d = publish(addTag, me);
		// A successful publish also finishes the camera and filter screens behind the tag screen.
		assertTrue(camera.isFinishing() && filter.isFinishing());

		assertEquals(39.90, d.get("latitude").asDouble(), 1e-6);
		assertEquals(116.40, d.get("longitude").asDouble(), 1e-6);
		assertEquals(1, d.get("imageLabels").size());
		// The location tag has type 1 and direction 1, at 0,0 because it was never dragged.
		assertEquals("1 故宫 dynamic_icon_location 1 0.0,0.0", label(d.get("imageLabels").get(0)));
		// the picture is served back as it was uploaded
		String url = d.get("urlOfImage").asText();
		assertTrue(url, url.startsWith("http://img-cdn.example/"));
		InputStream in = new URL(url).openStream();
		// Compared byte for byte with the file ActivityAddTag got as "path"; the final -1 proves
		// the served copy has no extra bytes.
		for (byte b : Files.readAllBytes(new File(path).toPath())) {
			assertEquals(b, (byte) in.read());
		}
		assertEquals(-1, in.read());
		// the circle refreshed and shows it
		final long id = d.get("dynamicID").asLong();
		// The circle is polled until its list shows the new dynamic's id.
		assertTrue(waitFor(() -> ActivityCircleTest.shown(circle).contains(id)));
	}

	@Test
	public void cancelledCropReturnsNoPicture() throws Exception {
		Gallery.picture = picture(0xff3366cc);
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The photo list is launched directly with isCrop set, so picking a picture starts the
		// crop screen.
		Intent pick = new Intent().putExtra("isCrop", true);
		ActivityLocalPhoto photos = Robolectric.buildActivity(ActivityLocalPhoto.class, pick).setup().get();
		((GridView) photos.findViewById(R.id.act_local_photo_grid)).performItemClick(null, 0, 0);
		Intent cropIntent = started();
		ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, cropIntent).setup().get();
		tap(crop, "返回");
		shadowOf(photos).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// Backing out of crop leaves the photo list with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
	}

	/** The chain behind the tag screen, built directly: circle, camera, filter (no filter chosen). */
	private static ActivityAddTag tagScreen(Account me) throws Exception {
		storeLogin(me);
		Robolectric.buildActivity(ActivityCircle.class).setup();
		Robolectric.buildActivity(CameraActivity.class).setup();
		Intent i = new Intent().putExtra("path", picture(0xff88aa44));
		// No filter is chosen; 下一步 starts ActivityAddTag with the picture path.
		tap(Robolectric.buildActivity(ActivityAddFilter.class, i).setup().get(), "下一步");
		ActivityAddTag addTag = next(ActivityAddTag.class);
		idle(200);
		return addTag;
	}

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// downTime equals eventTime and metaState is 0; x and y are in the view's own pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void tagsAreSentWithTypeIconAndPosition() throws Exception {
		Account me = ActivityCircleTest.user("标签");
		ActivityAddTag addTag = tagScreen(me);
		addTag(addTag, R.id.pic_layout_btn_emoji, R.id.act_choose_emoji_i, R.id.act_choose_emoji_input,
				R.id.act_choose_emoji_add, "开心");
		// no weather icon picked
		addTag(addTag, R.id.pic_layout_btn_weather, 0, R.id.act_choose_weather_input, R.id.act_choose_weather_add, "晴");
		PictureLayout pic = (PictureLayout) addTag.findViewById(R.id.act_add_tag_pic);
		// The emoji tag shows a left icon because an emoji icon was picked.
		assertNotNull(((ImageView) pic.getTagViews().get(0).findViewById(R.id.picture_tag_icon_left)).getDrawable());
		View weather = pic.getTagViews().get(1).findViewById(R.id.picture_tag_root);
		// The drag from (10,10) to (70,50) moves the tag by 60 and 40 pixels. The expected
		// position is that shift over the picture's size; on a 600-pixel-wide picture x would be
		// 0.1.
		touch(weather, MotionEvent.ACTION_DOWN, 10, 10);
		touch(weather, MotionEvent.ACTION_MOVE, 70, 50);
		touch(weather, MotionEvent.ACTION_UP, 70, 50);
		double x = 60.0 / pic.getWidth();
		double y = 40.0 / pic.getHeight();

		JsonNode labels = publish(addTag, me).get("imageLabels");
		assertEquals(2, labels.size());
		// The emoji tag is type 5 with the picked icon min09. The weather tag, with no icon
		// picked, is type 6 and carries min01.
		assertEquals("5 开心 dynamic_icon_emoji_min09 1 0.0,0.0", label(labels.get(0)));
		assertEquals("6 晴 dynamic_icon_weather_min01 1 " + x + "," + y, label(labels.get(1)));
	}

	@Test
	public void failedUploadIsToldAndPublishingAgainSendsTheTagsOnce() throws Exception {
		Account me = ActivityCircleTest.user("重传");
		ActivityAddTag addTag = tagScreen(me);
		addTag(addTag, R.id.pic_layout_btn_emoji, 0, R.id.act_choose_emoji_input, R.id.act_choose_emoji_add, "开心");
		assertTrue(waitFor(() -> !JYApplication.getInstance().getQnToken().isEmpty()));
		// The real token is kept so it can be restored after the failed attempt.
		String token = JYApplication.getInstance().getQnToken();
		// an upload token the upload service does not know
		JYApplication.getInstance().setQnToken("expired");
		tap(addTag, "发布");
		assertTrue(waitFor(() -> "图片上传失败".equals(toast())));
		assertFalse(addTag.isFinishing());
		JYApplication.getInstance().setQnToken(token);
		// One label and one dynamic on the server show that the failed upload posted nothing and
		// that the second publish did not send the tags twice.
		assertEquals(1, publish(addTag, me).get("imageLabels").size());
		assertEquals(1, call("GET", "http://203.0.113.10/mivavel/dynamic/user/" + me.userID + "/up/dynamic/0", null,
				me.token).get("dynamics").size());
	}

	/** Layout attributes: a tag set to start on the left, a picture layout that shows the tag buttons. */
	@Test
	public void layoutAttributesAreRead() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PictureTag tag = new PictureTag(a, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.pictureTagLocation, "1").build()).init(300, 200);
		assertEquals(PictureTag.TAG_LEFT, tag.getOrientation());
		View v = LayoutInflater.from(a).inflate(R.layout.activity_add_tag, null);
		// The PictureLayout in activity_add_tag gets the SHOW_BTNS click type from its layout
		// attributes.
		assertEquals(PictureLayout.SHOW_BTNS, ((PictureLayout) v.findViewById(R.id.act_add_tag_pic)).getClickType());
	}

	@Test
	public void untaggedPhotoIsPublishedAndItsPictureTaps() throws Exception {
		Account me = ActivityCircleTest.user("无签");
		JsonNode d = publish(tagScreen(me), me);
		// With no tags, the server keeps an empty imageLabels array.
		assertEquals(0, d.get("imageLabels").size());
		final ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class).setup().get();
		final long id = d.get("dynamicID").asLong();
		assertTrue(waitFor(() -> ActivityCircleTest.shown(circle).contains(id)));
		// performClick returns true only when a click listener is set, so the picture in the
		// circle row must have one.
		assertTrue(ActivityCircleTest.row(circle, id).findViewById(R.id.picture_layout_img).performClick());
	}

	@Test
	public void eachFilterAppliesItsOwnCurve() throws Exception {
		Intent i = new Intent().putExtra("path", picture(0xff88aa44));
		ActivityAddFilter filter = Robolectric.buildActivity(ActivityAddFilter.class, i).setup().get();
		int[] ids = {R.id.act_add_filter_normal, R.id.act_add_filter_filter1, R.id.act_add_filter_filter2,
				R.id.act_add_filter_filter3, R.id.act_add_filter_filter4, R.id.act_add_filter_filter5,
				R.id.act_add_filter_filter6, R.id.act_add_filter_filter7};
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		for (int id : ids) {
			ImageView iv = (ImageView) filter.findViewById(id);
			// Pixel (5,5) of each preview; eight distinct colours mean no two previews, normal
			// included, produce the same colour.
			colours.add(((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5));
		}
		assertEquals(8, colours.size());
	}
}
