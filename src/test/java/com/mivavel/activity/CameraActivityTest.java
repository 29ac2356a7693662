/*
 * Checks the camera screen against Robolectric's camera shadows. It registers a back camera and a
 * front camera, then cycles the flash modes, switches between the two cameras and takes a picture.
 * The open camera is held by the singleton CameraInterface and read here by reflection. That
 * singleton is shared across tests, so the test stops any camera left open before it starts.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.mivavel.R;
import com.mivavel.camera.CameraInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera");
	}

	private static void cameraInfo(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		// The camera is opened once only to set supported flash modes on its parameters, then
		// released so the screen can open it.
		Camera c = Camera.open(id);
		shadowOf(c.getParameters()).setSupportedFlashModes("auto", "off", "on");
		c.release();
	}

	private static void flash(CameraActivity a, String mode, int icon) {
		// Each tap moves to the next mode; from the start the expected order is off, on, auto.
		click(a, R.id.camera_flash_modify);
		assertEquals(mode, camera().getParameters().getFlashMode());
		assertEquals(icon, shadowOf(a.findViewById(R.id.camera_flash_modify).getBackground()).getCreatedFromResId());
	}

	@Test
	public void previewFlashSwitchAndShutter() throws Exception {
		cameraInfo(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		cameraInfo(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// a camera left open by a camera screen of an earlier test in this sandbox
		CameraInterface.getInstance().doStopCamera();

		CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertTrue(waitFor(() -> camera() != null && shadowOf(camera()).isPreviewing()));
		// Camera 0, the back one, is opened first.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		flash(a, "off", R.drawable.flash_close);
		flash(a, "on", R.drawable.flash_open);
		flash(a, "auto", R.drawable.flash_auto);

		click(a, R.id.camera_change_modify);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		click(a, R.id.camera_change_modify);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());

		click(a, R.id.camera_take_modify);
		ActivityAddFilter filter = next(ActivityAddFilter.class);
		// The picture is saved to a file whose path reaches the filter screen in the path extra.
		assertTrue(new File(filter.getIntent().getStringExtra("path")).isFile());
		assertTrue(shadowOf(camera()).isPreviewing());
	}
}
