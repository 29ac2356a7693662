/*
 * One album image linked to its dynamicID, with full-size and thumbnail URLs; PictureReturn groups
 * these into its album list, and the fields stay 0 or null until set.
 */
package com.mivavel.beans;

/**
 * 图片
 * 
 */
public class Picture {
	private long dynamicID;
	private String urlOfImage;
	private String urlOfImageThumb;

	public long getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(long dynamicID) {
		this.dynamicID = dynamicID;
	}

	public String getUrlOfImage() {
		return urlOfImage;
	}

	public void setUrlOfImage(String urlOfImage) {
		this.urlOfImage = urlOfImage;
	}

	public String getUrlOfImageThumb() {
		return urlOfImageThumb;
	}

	public void setUrlOfImageThumb(String urlOfImageThumb) {
		this.urlOfImageThumb = urlOfImageThumb;
	}

}
