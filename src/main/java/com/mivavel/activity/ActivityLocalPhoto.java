/*
 * Shows the device's images in a grid and returns the chosen image's path to the caller. The
 * "isCrop" extra picks the route: without it the path is returned at once with RESULT_OK, and with
 * it the path goes to the crop screen, whose result is passed back unchanged. AlbumHelper is
 * initialised with the application context before initData asks it for the images, and initData
 * runs before initView so the adapter gets the list.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.LocalPhotoAdapter;
import com.mivavel.image.AlbumHelper;
import com.mivavel.image.ImageItem;

import java.util.List;

public class ActivityLocalPhoto extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private LocalPhotoAdapter adapter;
	private AlbumHelper helper;
	private List<ImageItem> datalist;
	/**
	 * Static and public, and decoded again from pic_non on every onCreate of this screen.
	 */
	public static Bitmap bitmap;
	private boolean isCrop;

	public static final int REQUEST_CODE_CROP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_local_photo);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		initData();
		initView();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.act_local_photo_grid);
		adapter = new LocalPhotoAdapter(this, datalist);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void initData() {
		datalist = helper.getImageItemList(false);
		bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_non);
		// A missing "isCrop" extra counts as false, which means direct selection.
		isCrop = getIntent().getBooleanExtra("isCrop", false);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isCrop) {
			Intent intent = new Intent();
			// The crop screen is started for a result under REQUEST_CODE_CROP; onActivityResult
			// relays what it returns.
			intent.putExtra("imagePath", adapter.getItem(position).imagePath);
			intent.setClass(this, ActivityCrop.class);
			startActivityForResult(intent, REQUEST_CODE_CROP);
		} else {
			Intent intent = new Intent();
			intent.putExtra("imagePath", adapter.getItem(position).imagePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CROP:
			// The crop screen's result code and data are passed on as they are, including a
			// cancel, and this screen then closes.
			setResult(resultCode, data);
			finish();
			break;
		}
	}
}
