/*
 * Custom push-message payload: a string pushID, the BasicUserInfo list of users involved with a
 * separate user count, type and resourceType codes, a resourceID, a thumbnail URL, text content
 * and a time value. countOfUser is not derived from userInfos.size(), so the two can differ unless
 * the caller sets them together. Every field starts at its Java default until a setter runs.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 自定义推送内容
 * 
 * 
 */
public class PushCustom {
	private String pushID;
	private List<BasicUserInfo> userInfos;
	private int countOfUser;
	private int type;
	private int resourceType;
	private long resourceID;
	private String urlOfImageThumb;
	private String content;
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public List<BasicUserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<BasicUserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	public int getCountOfUser() {
		return countOfUser;
	}

	public void setCountOfUser(int countOfUser) {
		this.countOfUser = countOfUser;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public long getResourceID() {
		return resourceID;
	}

	public void setResourceID(long resourceID) {
		this.resourceID = resourceID;
	}

	public String getUrlOfImageThumb() {
		return urlOfImageThumb;
	}

	public void setUrlOfImageThumb(String urlOfImageThumb) {
		this.urlOfImageThumb = urlOfImageThumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Prints on one line; userInfos renders through List.toString and each BasicUserInfo's own
		// toString, and the string fields are quoted, so an unset content prints as
		// content='null'.
		return "PushCustom{" + "pushID='" + pushID + '\'' + ", userInfos="
				+ userInfos + ", countOfUser=" + countOfUser + ", type="
				+ type + ", resourceType=" + resourceType + ", resourceID="
				+ resourceID + ", urlOfImageThumb='" + urlOfImageThumb + '\''
				+ ", content='" + content + '\'' + ", time=" + time + '}';
	}
}
