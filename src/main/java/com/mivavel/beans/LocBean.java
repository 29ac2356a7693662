/*
 * Mutable holder for the current location: latitude and longitude as doubles, plus integer city
 * and province ids.
 */
package com.mivavel.beans;

/**
 * 当前位置
 */
public class LocBean {
	/**
	 * Fields start at 0.0 and 0 until set, and nothing here records whether a value was ever
	 * assigned.
	 */
	private double latitude;
	private double longitude;
	private int cityID;
	private int provinceID;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}
}
