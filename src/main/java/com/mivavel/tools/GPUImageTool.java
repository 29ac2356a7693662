/*
 * Turns a bitmap into a filtered copy by loading one of seven tone-curve presets from .acv files
 * in the app assets and running it through GPUImage. getFilterBitmap calls readFilterFromACV to
 * build the curve filter, then renders the bitmap with it. One shared instance keeps the Context
 * from its first getInstance call, and every later call uses that Context for assets and GPUImage.
 */
package com.mivavel.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class GPUImageTool {
	
	/**
	 * Keys that callers pass as filterType; readFilterFromACV maps each one to a single asset
	 * file.
	 */
	public static final String FILTER_1977 = "filter_1977";
	public static final String FILTER_AMARO = "filter_amaro";
	public static final String FILTER_HUDSON = "filter_hudson";
	public static final String FILTER_MAYFAIR = "filter_mayfair";
	public static final String FILTER_NASHVILLE = "filter_nashville";
	public static final String FILTER_VALENCIA = "filter_valencia";
	public static final String FILTER_VIGNETTE = "filter_vignette";
	
	private Context context;
	private static GPUImageTool instance;
	private AssetManager manager;
	private InputStream is;
	private GPUImageToneCurveFilter filter;
	private GPUImageTool(Context context) {
		super();
		this.context = context;
	}
	
	public static GPUImageTool getInstance(Context context) {
		if (instance == null) {
			instance = new GPUImageTool(context);
		}

		return instance;
	}
	

	/**
	 * A name that matches no key, or an asset that fails to open, yields a filter with no curves
	 * from any file; a null name throws inside the try and ends in the same catch.
	 */
	private GPUImageToneCurveFilter readFilterFromACV(String filterType){
		//根据传入的滤镜String名称来进行获取acv滤镜文件到InputStream
		GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
		manager = context.getAssets();
		try {
			if(filterType.equals(FILTER_1977)){
				is = manager.open("1977.acv");//获取 .acv滤镜文件
				filter.setFromCurveFileInputStream(is);//关联
				is.close();
			} else if(filterType.equals(FILTER_AMARO)) {
				is = manager.open("amaro.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			} else if(filterType.equals(FILTER_HUDSON)){
				is = manager.open("Hudson.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			} else if(filterType.equals(FILTER_MAYFAIR)){
				is = manager.open("mayfair.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			} else if(filterType.equals(FILTER_NASHVILLE)){
				is = manager.open("Nashville.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			} else if(filterType.equals(FILTER_VALENCIA)){
				is = manager.open("Valencia.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			} else if(filterType.equals(FILTER_VIGNETTE)){
				is = manager.open("Vignette.acv");
				filter.setFromCurveFileInputStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filter;
		
	}
	

	public  Bitmap  getFilterBitmap(Bitmap bitmap,String filterType){
		filter = readFilterFromACV(filterType);
		// A new GPUImage is made on each call; the filter field only keeps the last filter built.
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setImage(bitmap);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied();
		
	}
	
}
