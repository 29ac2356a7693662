/*
 * A user's tag with id, name, icon and colour, made Serializable so it can be stored as bytes. It
 * mirrors Label but uses a long id and prefixed field names.
 */
package com.mivavel.beans;

import java.io.Serializable;

/**
 * 个人标签
 */
public class UserLabelBean implements Serializable {
	/**
	 * Stored serialized in the database; changing it makes earlier rows fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6L;
	/**
	 * A long here, whereas Label.id is an int, so converting between the two needs a cast.
	 */
	private long userLabelID;
	private String userLabelName;
	private String userLabelIcon;
	private String userLabelColour;

	public long getUserLabelID() {
		return userLabelID;
	}

	public void setUserLabelID(long userLabelID) {
		this.userLabelID = userLabelID;
	}

	public String getUserLabelName() {
		return userLabelName;
	}

	public void setUserLabelName(String userLabelName) {
		this.userLabelName = userLabelName;
	}

	public String getUserLabelIcon() {
		return userLabelIcon;
	}

	public void setUserLabelIcon(String userLabelIcon) {
		this.userLabelIcon = userLabelIcon;
	}

	public String getUserLabelColour() {
		return userLabelColour;
	}

	public void setUserLabelColour(String userLabelColour) {
		this.userLabelColour = userLabelColour;
	}
}
