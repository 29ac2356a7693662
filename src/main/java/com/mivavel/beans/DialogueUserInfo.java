/*
 * Plain bean for one chat-list row, pairing userID with targetUserID and adding a distance,
 * province and city IDs, a nickname and full and thumbnail avatar URLs. Values go in through
 * setters and come out through getters or toString. Unset fields keep Java defaults: 0 for the
 * IDs, 0.0 for distance and null for the strings.
 */
package com.mivavel.beans;

/**
 * 聊天列表用户信息
 * 
 * 
 */
public class DialogueUserInfo {
	private int userID;
	private int targetUserID;
	private double distance;
	private int provinceID;
	private int cityID;
	private String nickname;			//本用户的昵称
	private String urlOfAvatar;
	private String urlOfAvatarThumb;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getTargetUserID() {
		return targetUserID;
	}

	public void setTargetUserID(int targetUserID) {
		this.targetUserID = targetUserID;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	@Override
	public String toString() {
		// String concatenation turns a null reference into the text null, so an unset nickname
		// prints as nickname='null' rather than as empty quotes; only the three String fields are
		// wrapped in quotes.
		return "DialogueUserInfo{userID=" + userID + ", targetUserID="
				+ targetUserID + ", distance=" + distance + ", provinceID="
				+ provinceID + ", cityID=" + cityID + ", nickname='" + nickname
				+ "', urlOfAvatar='" + urlOfAvatar + "', urlOfAvatarThumb='"
				+ urlOfAvatarThumb + "'}";
	}

	
}
