/*
 * Carries a phone number and password for a login request. The constructor takes the password
 * first, then the phone number, so swapped String arguments still compile.
 */
package com.mivavel.beans;

/**
 * 登录
 */
public class LoginBean {
	private String password;
	private String phoneNum;

	public LoginBean(String password, String phoneNum) {
		this.password = password;
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
