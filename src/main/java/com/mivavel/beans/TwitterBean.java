/*
 * Request bean for publishing an image dynamic, holding image and thumbnail URLs, longitude and
 * latitude, province and city IDs, and the ImageLabelReq tags to attach. Its fields match the
 * first part of DynamicResp, which also holds a dynamicID, moment, counters, like and comment
 * lists and user info.
 */
package com.mivavel.beans;

import java.util.List;

public class TwitterBean {
	private String urlOfImage;// 图片URL
	private String urlOfImageThumb;// 图片缩略图URL
	private double longitude;// 经度
	private double latitude;// 纬度
	private int provinceID;// 省ID
	private int cityID;// 城市ID
	/**
	 * Holds the same ImageLabelReq type that DynamicResp keeps in imageLabels, but under the
	 * property name imageLabelReqs, so mapping by name does not connect the two.
	 */
	private List<ImageLabelReq> imageLabelReqs;

	public List<ImageLabelReq> getImageLabelReqs() {
		return imageLabelReqs;
	}

	public void setImageLabelReqs(List<ImageLabelReq> imageLabelReqs) {
		this.imageLabelReqs = imageLabelReqs;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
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

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	@Override
	public String toString() {
		// The bean prints on one line, but the label list renders through List.toString and each
		// ImageLabelReq adds its own multi-line text, so the output spans several lines when
		// labels are present.
		return "TwitterBean{" + "urlOfImage='" + urlOfImage + '\''
				+ ", urlOfImageThumb='" + urlOfImageThumb + '\''
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", provinceID=" + provinceID + ", cityID=" + cityID
				+ ", imageLabelReqs=" + imageLabelReqs + '}';
	}
}
