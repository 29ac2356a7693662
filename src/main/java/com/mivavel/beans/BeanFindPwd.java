/*
 * Carries the phone number, the SMS verification code and the new password for password recovery;
 * it has accessors only and checks nothing.
 */
package com.mivavel.beans;

/**
 * 找回密码
 */
public class BeanFindPwd {
	private int verifyCode; // 短信验证码
	private String phoneNum;
	private String newPwd;

	public int getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(int verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
