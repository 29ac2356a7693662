/*
 * Adds the user ID and an access token to the fields inherited from Status.
 */
package com.mivavel.beans;

/**
 * 登录、注册、修改密码返回包
 */
public class BeanReturn extends Status {
	private int userID; // 用户ID
	private String token; // 后续请求的 Authorization

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
