/*
 * Holds one entry of the nearby-people list: the other user's ID, profile text, age, gender,
 * region IDs, avatar URLs, a match value, a time and a distance. It has accessors only, and
 * nothing is computed or checked here.
 */
package com.mivavel.beans;

/**
 * 附近的人
 */
public class FarUserInfo {
	private int targetUserID;
	private String nickname;
	private String signature;
	/**
	 * Kept as long because millisecond times exceed the int range: a value near 1.5 × 10^12 is far
	 * above 2147483647.
	 */
	private long moment; // 时间，毫秒
	private int age;
	private int gender;
	/**
	 * An int, with no range enforced here.
	 */
	private int matchValue; // 匹配度
	private int provinceID;
	private int cityID;
	/**
	 * A double in kilometres, so 0.35 means 350 metres.
	 */
	private double distance; // 距离，km
	private String urlOfAvatar;
	private String urlOfAvatarThumb;

	public int getTargetUserID() {
		return targetUserID;
	}

	public void setTargetUserID(int targetUserID) {
		this.targetUserID = targetUserID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getMoment() {
		return moment;
	}

	public void setMoment(long moment) {
		this.moment = moment;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMatchValue() {
		return matchValue;
	}

	public void setMatchValue(int matchValue) {
		this.matchValue = matchValue;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getUrlOfAvatar() {
		return urlOfAvatar;
	}

	public void setUrlOfAvatar(String urlOfAvatar) {
		this.urlOfAvatar = urlOfAvatar;
	}

	public String getUrlOfAvatarThumb() {
		return urlOfAvatarThumb;
	}

	public void setUrlOfAvatarThumb(String urlOfAvatarThumb) {
		this.urlOfAvatarThumb = urlOfAvatarThumb;
	}
}
