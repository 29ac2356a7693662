/*
 * Holds one user row of a follow or follower list: ID, nickname, age, gender, region IDs, a
 * relation code and two avatar URLs. It has only getters and setters, with no checks on the
 * values.
 */
package com.mivavel.beans;

/**
 * 关注、粉丝列表用户信息
 */
public class ContactsUserInfo {
	private int userID;
	private String nickname;
	private int age;
	private int gender;
	/**
	 * Province and city are kept as numeric IDs, not names; like every int field here, they are 0
	 * until set.
	 */
	private int provinceID;
	private int cityID;
	private int relation; // 关系：0 未关注；1 已关注；2 关注我；3 互相关注
	/**
	 * Full-size avatar URL; urlOfAvatarThumb holds the thumbnail form.
	 */
	private String urlOfAvatar;
	private String urlOfAvatarThumb;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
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
