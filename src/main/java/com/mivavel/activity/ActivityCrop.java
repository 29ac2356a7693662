/*
 * Lets the user crop the image whose path arrives in the imagePath extra, and returns the cropped
 * file's path under the same extra name. onCreate loads and resizes the bitmap through ImageUtil
 * and hands it to the CropImageView at 540 by 540. next saves the crop through FileUtil and
 * finishes with RESULT_OK.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.camera.FileUtil;
import com.mivavel.camera.ImageUtil;
import com.mivavel.widgets.CropImageView;

import java.io.IOException;

public class ActivityCrop extends BaseActivity {

	private CropImageView cropImageView;
	private Drawable drawable;
	private String imgPath;
	private Bitmap bitmap;
	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_crop);
		
		initData();
		initView();

		if(drawable != null) {
			// Needs cropImageView from initView. If the path was missing or loading failed,
			// drawable is null and nothing is shown.
			cropImageView.setDrawable(drawable, 540, 540);
		}

	}


	private void initData() {
		imgPath = getIntent().getStringExtra("imagePath");
		if(imgPath != null) {
			try {
				bitmap = ImageUtil.revisionImageSize(imgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			drawable = ImageUtil.bitmapToDrawable(bitmap);
		}
	}

	private void initView() {
		cropImageView = (CropImageView) findViewById(R.id.act_corp_cropimage);
	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

	public void next(View view) {
		// Stays empty when no crop is produced, and is still returned with RESULT_OK.
		String path = "";
		croppedBitmap = cropImageView.getCropImage();
		if(croppedBitmap != null) {
			path = FileUtil.saveBitmap(croppedBitmap);
		}
		Intent intent = new Intent();
		intent.putExtra("imagePath", path);
		setResult(RESULT_OK, intent);
		finish();
	}

}
