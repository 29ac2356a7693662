package com.mivavel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * Host glue, not app code: runs the app as a phone would, in Robolectric. The application and the
 * launcher activity come from the manifest; the main looper runs, and each activity the app starts
 * is started in turn, for start.seconds (default 30). Every screen's class is printed and a
 * screenshot is saved under target/screens/. The stand-in server runs in this process on the
 * proxy port (http.proxyPort), where the proxy setting points the app's fixed addresses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRun {

	@Test
	public void run() throws Exception {
		StandInServer.start(Integer.getInteger("http.proxyPort", 18765));
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
		int n = 0;
		while (intent != null && System.currentTimeMillis() < end) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			while (intent == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("screen " + (++n) + ": " + cls.getName());
			save(activity, new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName())));
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
