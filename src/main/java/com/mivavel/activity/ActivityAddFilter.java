/*
 * Lets the user preview a picture under one of seven named GPU filters or under none, then writes
 * the chosen result back over the same file and opens the tagging screen with that path. Each
 * thumbnail and the large preview are built by decoding the file at path again and running the
 * decode through GPUImageTool. A click only swaps the preview and records a filterType index.
 * next() renders that filter once more before saving. A static instance field lets a later screen
 * finish this one.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.camera.FileUtil;
import com.mivavel.camera.ImageUtil;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.tools.GPUImageTool;

import java.io.IOException;

/**
 * 滤镜界面
 */
public class ActivityAddFilter extends BaseActivity implements View.OnClickListener,PictureLayout.PictureLayoutClickListener{
	private static final String TAG = "AddFilter";
	private Bitmap bitmap = null;
	private ImageView iv_filter1,iv_filter2,iv_filter3,iv_filter4,iv_filter5,iv_filter6,iv_filter7,iv_normal;
	
	private String path;
	private Intent receiveIntent;
	//图片滤镜的默认类型：0,无滤镜1,1977,2,amaro,3,hudson,4,mayfair,5,nashville,6,valencia,7,vignette
	private int filterType = 0;
	
	private PictureLayout pictureLayout;
	/**
	 * Static handle set in onCreate so that ActivityAddTag can finish this screen after
	 * publishing; it points at the most recently created instance.
	 */
	public static ActivityAddFilter instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_addfilter);
		instance = this;
		receiveIntent = getIntent();
		bitmap = getBitmap();
		System.out.println(bitmap);
		// File path sent by the launching screen; later decodes and the final save all use it.
		path = receiveIntent.getStringExtra("path");
		System.out.println("path = " + path);
		initView();
	}
	
	private void initView() {
		pictureLayout = (PictureLayout) findViewById(R.id.act_add_filter_pic);
		iv_filter1 = (ImageView) findViewById(R.id.act_add_filter_filter1);
		iv_filter2 = (ImageView) findViewById(R.id.act_add_filter_filter2);
		iv_filter3 = (ImageView) findViewById(R.id.act_add_filter_filter3);
		iv_filter4 = (ImageView) findViewById(R.id.act_add_filter_filter4);
		iv_filter5 = (ImageView) findViewById(R.id.act_add_filter_filter5);
		iv_filter6 = (ImageView) findViewById(R.id.act_add_filter_filter6);
		iv_filter7 = (ImageView) findViewById(R.id.act_add_filter_filter7);
		iv_normal = (ImageView) findViewById(R.id.act_add_filter_normal);
		// SHOW_NOTHING makes the picture layout act only as a preview here; the click callback at
		// the bottom of the class is empty.
		pictureLayout.setClickType(PictureLayout.SHOW_NOTHING);
		pictureLayout.setButtonListeners(this);
		//从前一个activity传来一个地址，然后在这一个activity中的imageview显示出来.
		pictureLayout.setImage(getBitmap());
		// The plain thumbnail uses the unfiltered decode, which matches filterType 0.
		iv_normal.setImageBitmap(getBitmap());
		// Each filter name here matches the one used in onClick and next for the same index, e.g.
		// filter2 is amaro and maps to filterType 2.
		iv_filter1.setImageBitmap(getFilterBitmap("filter_1977"));
		iv_filter2.setImageBitmap(getFilterBitmap("filter_amaro"));
		iv_filter3.setImageBitmap(getFilterBitmap("filter_hudson"));
		iv_filter4.setImageBitmap(getFilterBitmap("filter_mayfair"));
		iv_filter5.setImageBitmap(getFilterBitmap("filter_nashville"));
		iv_filter6.setImageBitmap(getFilterBitmap("filter_valencia"));
		iv_filter7.setImageBitmap(getFilterBitmap("filter_vignette"));
		iv_normal.setOnClickListener(this);
		iv_filter1.setOnClickListener(this);
		iv_filter2.setOnClickListener(this);
		iv_filter3.setOnClickListener(this);
		iv_filter4.setOnClickListener(this);
		iv_filter5.setOnClickListener(this);
		iv_filter6.setOnClickListener(this);
		iv_filter7.setOnClickListener(this);
	}
	
	/**
	 * Decodes the image at path through ImageUtil.revisionImageSize on every call, and returns
	 * null when path is null or the read throws IOException.
	 */
	private Bitmap getBitmap(){
		Bitmap b = null;
		Log.i(TAG, "path = "+path);
		try {
			if(path != null){
				b = ImageUtil.revisionImageSize(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}	

	/**
	 * Renders a fresh decode of path with the named filter; nothing is cached, so each call
	 * repeats both the decode and the filter pass.
	 */
	private Bitmap getFilterBitmap(String type) {
		return GPUImageTool.getInstance(getApplicationContext()).getFilterBitmap(getBitmap(),type);
	}

	public void back(View view){
		finish();
	}
	//当点击下一步的时候，应该将选中的滤镜加到图片上并将处理后的图片存在本地
	//之后跳转到给图片加标签的界面
	public void next(View view){
		Intent tagIntent = new Intent(this, ActivityAddTag.class);
		//在存滤镜的时候根据type不同来进行不同的操作，并没有将此bitmap传过去。
		switch(filterType){
		case 1:
			FileUtil.saveBitmap(getFilterBitmap("filter_1977"),path);
			break;
		case 2:
			FileUtil.saveBitmap(getFilterBitmap("filter_amaro"),path);
			break;
		case 3:
			FileUtil.saveBitmap(getFilterBitmap("filter_hudson"),path);
			break;
		case 4:
			FileUtil.saveBitmap(getFilterBitmap("filter_mayfair"),path);
			break;
		case 5:
			FileUtil.saveBitmap(getFilterBitmap("filter_nashville"),path);
			break;
		case 6:
			FileUtil.saveBitmap(getFilterBitmap("filter_valencia"),path);
			break;
		case 7:
			FileUtil.saveBitmap(getFilterBitmap("filter_vignette"),path);
			break;
		}//因为始终存的都是这个path，所以不用在这改变tagIntent的值了
		tagIntent.putExtra("path", path);
		startActivity(tagIntent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Each branch swaps the preview and stores the index that next() later maps back to the
		// same filter name.
		if(v == iv_normal){
			pictureLayout.setImage(getBitmap());
			filterType = 0;
		}else if(v == iv_filter1){
			pictureLayout.setImage(getFilterBitmap("filter_1977"));
			filterType = 1;
		}else if(v == iv_filter2){
			pictureLayout.setImage(getFilterBitmap("filter_amaro"));
			filterType = 2;
		}else if(v == iv_filter3){
			pictureLayout.setImage(getFilterBitmap("filter_hudson"));
			filterType = 3;
		}else if(v == iv_filter4){
			pictureLayout.setImage(getFilterBitmap("filter_mayfair"));
			filterType = 4;
		}else if(v == iv_filter5){
			pictureLayout.setImage(getFilterBitmap("filter_nashville"));
			filterType = 5;
		}else if(v == iv_filter6){
			pictureLayout.setImage(getFilterBitmap("filter_valencia"));
			filterType = 6;
		}else if(v == iv_filter7){
			pictureLayout.setImage(getFilterBitmap("filter_vignette"));
			filterType = 7;
		}
	}

	@Override
	public void click(View view) {

	}

}
