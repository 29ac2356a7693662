/*
 * Carries the phone number, password and SMS verification code for registration; it has accessors
 * only, and none of the values is checked here.
 */
package com.mivavel.beans;

/**
 * 注册
 */
public class BeanRegister {
	private String password;
	private String phoneNum;
	private int verifyCode; // 短信验证码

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

	public int getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(int verifyCode) {
		this.verifyCode = verifyCode;
	}
}
