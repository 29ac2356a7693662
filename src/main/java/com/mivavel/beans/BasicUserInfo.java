/*
 * Serializable holder of a user's ID, nickname and avatar thumbnail URL, with plain accessors.
 */
package com.mivavel.beans;

import java.io.Serializable;

/**
 * 用户基本信息（ID、昵称、头像缩略图）
 */
public class BasicUserInfo implements Serializable {
	/**
	 * Stored serialized in the database; changing it makes earlier rows fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4L;
	/**
	 * Because serialVersionUID is fixed, a field added later reads back as 0 or null from older
	 * stored rows.
	 */
	private int userID;
	private String nickname;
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

	public String getUrlOfAvatarThumb() {
		return urlOfAvatarThumb;
	}

	public void setUrlOfAvatarThumb(String urlOfAvatarThumb) {
		this.urlOfAvatarThumb = urlOfAvatarThumb;
	}
}
