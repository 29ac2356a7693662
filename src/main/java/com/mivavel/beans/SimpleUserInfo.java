/*
 * Minimal user summary (id, nickname, gender, age and avatar URLs) that implements Serializable so
 * it can be stored as bytes. Because serialVersionUID is fixed, adding a field still reads older
 * data, with the new field left at 0 or null. Changing the type of an existing field breaks
 * reading those older bytes.
 */
package com.mivavel.beans;

import java.io.Serializable;

/**
 * 用户个人简单信息
 */
public class SimpleUserInfo implements Serializable {
	/**
	 * Stored serialized in the database; changing it makes earlier rows fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5L;
	private int userID;
	private String nickname;
	private int gender;
	private int age;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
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
