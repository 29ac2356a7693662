/*
 * Shows the filtered picture with tag buttons, collects tags picked on chooser screens, and
 * publishes the picture with its tags. Each tag button launches a chooser for a result, and
 * onActivityResult hands the returned content, icon and type to the picture layout as a new tag.
 * Publishing reads the saved coordinates and uploads the file to Qiniu storage under a name built
 * by FileUtil.getPicName. It then posts a TwitterBean as JSON, carrying the image URL, the
 * location and the tag list, with the auth token in the header.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivavel.Constant;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.ImageLabelReq;
import com.mivavel.beans.LocBean;
import com.mivavel.beans.TwitterBean;
import com.mivavel.camera.FileUtil;
import com.mivavel.camera.ImageUtil;
import com.mivavel.db.CoordinateDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.picturetag.PictureTag;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.CustomProgressDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAddTag extends BaseActivity implements
		PictureLayout.PictureLayoutClickListener {
	private static final String TAG = "AddTag";
	private PictureLayout pictureLayout;
	private Intent receiveIntent;
	private String path;
	private Bitmap bitmap;
	private CustomProgressDialog dialog;
	/**
	 * Filled from the layout's tags at publish time and cleared when the upload fails, so that a
	 * second publish does not send each tag twice.
	 */
	private ArrayList<ImageLabelReq> labels = new ArrayList<ImageLabelReq>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_tag);
		// 请求七牛的TOKEN
		Constant.requestQiniuToken(JYApplication.getInstance().getToken());
		receiveIntent = getIntent();
		path = receiveIntent.getStringExtra("path");
		bitmap = getBitmap();
		initView();
	}

	private void initView() {
		pictureLayout = (PictureLayout) findViewById(R.id.act_add_tag_pic);
		pictureLayout.setClickType(PictureLayout.SHOW_BTNS);
		pictureLayout.setButtonListeners(this);
		// The layout gets the file path rather than the decoded bitmap field, so it loads the file
		// as the filter screen saved it.
		pictureLayout.setImage(path);
	}

	private Bitmap getBitmap() {
		Bitmap b = null;
		try {
			if (path != null) {
				b = ImageUtil.revisionImageSize(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	public void back(View view) {
		finish();
	}

	public void publish(View view) {
		// The dialog stays up until an upload or post callback hides it; publishPicture only
		// starts the upload and returns.
		showDialog();
		// 发布动态
		publishPicture();

		// The camera and filter screens are finished at once through their static instance fields,
		// while this screen stays open until the post returns.
		CameraActivity.instance.finish();
		ActivityAddFilter.instance.finish();
	}

	private void publishPicture() {
		// 获取带标签的动态
		getLabels();
		CoordinateDAO corDao = new CoordinateDAO(getApplicationContext());
		LocBean lcb = corDao.getCoordinateBean();
		// Location values are copied into final locals so the upload callback can read them later.
		final double latitude = lcb.getLatitude();
		final double longitude = lcb.getLongitude();
		final int cityID = lcb.getCityID();
		final int provinceID = lcb.getProvinceID();

		// The upload key starts from the text after the last slash, e.g. a path ending in /a/b.jpg
		// gives b.jpg, and FileUtil.getPicName then rewrites it.
		String name = path.substring(path.lastIndexOf("/") + 1);
		name = FileUtil.getPicName(name);
		System.out.println("name = " + name);
		// 上传到七牛
		File file = new File(path);
		UploadManager manager = new UploadManager();

		manager.put(file, name, JYApplication.getInstance().getQnToken(),
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// On an upload error the collected labels are dropped and the dialog
						// hidden, so tapping publish again starts from an empty list.
						if (info.error != null) {
							labels.clear();
							hideDialog();
							Toast.makeText(ActivityAddTag.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The returned key becomes the public image URL, used for both the full
						// image and the thumbnail.
						key = "http://img-cdn.example/" + key;
						TwitterBean tb = new TwitterBean();
						tb.setCityID(cityID);
						tb.setProvinceID(provinceID);
						tb.setImageLabelReqs(labels);
						tb.setLatitude(latitude);
						tb.setLongitude(longitude);
						tb.setUrlOfImage(key);
						tb.setUrlOfImageThumb(key);
						// If JSON conversion throws, data stays empty and that empty body is still
						// posted.
						String data = "";
						try {
							data = JsonTool.objectToJson(tb);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String uri = "http://203.0.113.10/mivavel/dynamic";
						RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
						HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
							@Override
							public void callBack(String result) {
								// The reply text is not read; any callback refreshes the circle
								// feed, closes the dialog and finishes this screen.
								ActivityCircle.instance.refresh();
								hideDialog();
								finish();
							}
						});
					}
				}, null);
	}

	/**
	 * Converts each PictureTag into an ImageLabelReq with zero dynamic and label IDs and the tag's
	 * position as percentages of the picture; it appends to labels without clearing the list
	 * first.
	 */
	public void getLabels() {
		List<PictureTag> tags = pictureLayout.getTagViews();

		for (PictureTag tag : tags) {
			ImageLabelReq label = new ImageLabelReq();
			
			label.setDynamicID(0L);
			label.setLabelDirection(tag.getOrientation());
			label.setLabelIcon(tag.getImage());
			label.setLabelID(0L);
			label.setLabelType(tag.getType());
			label.setLabelInfo(tag.getText());
			label.setPercentX(tag.getPercentX());
			label.setPercentY(tag.getPercentY());

			labels.add(label);
		}
	}

	/**
	 * Request codes for the six chooser screens; onActivityResult sends every one of them to the
	 * same showTag call.
	 */
	public static final int REQUEST_CODE_EMOJI = 0;
	public static final int REQUEST_CODE_FOOD = 1;
	public static final int REQUEST_CODE_HUMANITY = 2;
	public static final int REQUEST_CODE_LOCATION = 3;
	public static final int REQUEST_CODE_SCENERY = 4;
	public static final int REQUEST_CODE_WEATHER = 5;

	@Override
	public void click(View view) {
		// Each tag button opens its chooser for a result and then calls showButtons; tapping the
		// image itself only calls showButtons.
		switch (view.getId()) {
		case R.id.picture_layout_img:
			pictureLayout.showButtons();
			break;
		case R.id.pic_layout_btn_food: {
			Intent foodIntent = new Intent(this, ActivityChooseFood.class);
			startActivityForResult(foodIntent, REQUEST_CODE_FOOD);
			pictureLayout.showButtons();
		}
			break;
		case R.id.pic_layout_btn_location: {
			Intent locationIntent = new Intent(this,
					ActivityChooseLocation.class);
			startActivityForResult(locationIntent, REQUEST_CODE_LOCATION);
			pictureLayout.showButtons();
		}
			break;
		case R.id.pic_layout_btn_scenery: {
			Intent sceneryIntent = new Intent(this, ActivityChooseScenery.class);
			startActivityForResult(sceneryIntent, REQUEST_CODE_SCENERY);
			pictureLayout.showButtons();
		}
			break;
		case R.id.pic_layout_btn_emoji: {
			Intent emojiIntent = new Intent(this, ActivityChooseEmoji.class);
			startActivityForResult(emojiIntent, REQUEST_CODE_EMOJI);
			pictureLayout.showButtons();
		}
			break;
		case R.id.pic_layout_btn_weather: {
			Intent weatherIntent = new Intent(this, ActivityChooseWeather.class);
			startActivityForResult(weatherIntent, REQUEST_CODE_WEATHER);
			pictureLayout.showButtons();
		}
			break;
		case R.id.pic_layout_btn_humanity: {
			Intent humanityIntent = new Intent(this,
					ActivityChooseHumanity.class);
			startActivityForResult(humanityIntent, REQUEST_CODE_HUMANITY);
			pictureLayout.showButtons();
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FOOD: {
			showTag(data);
		}
			break;
		case REQUEST_CODE_LOCATION: {
			showTag(data);
		}
			break;
		case REQUEST_CODE_SCENERY: {
			showTag(data);
		}
			break;
		case REQUEST_CODE_EMOJI: {
			showTag(data);
		}
			break;
		case REQUEST_CODE_WEATHER: {
			showTag(data);
		}
			break;
		case REQUEST_CODE_HUMANITY: {
			showTag(data);
		}
			break;
		}
	}

	/**
	 * A null result, as when a chooser is closed without a pick, adds nothing. Otherwise the type
	 * is set on the layout just before addTag places the new tag at 0,0 facing left.
	 */
	private void showTag(Intent data) {
		if (data != null) {
			String content = data.getStringExtra("content");
			String icon = data.getStringExtra("icon");
			int type = data.getIntExtra("type", 0);
			pictureLayout.setTagType(type);
			pictureLayout.addTag(content, icon, 0, 0, PictureTag.TAG_LEFT, true);
		}
	}

	/**
	 * Created on first use and reused until hideDialog drops it, so the next show builds a new
	 * one.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.setMessage("请稍后...");
		}
		dialog.show();
	}

	private void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
