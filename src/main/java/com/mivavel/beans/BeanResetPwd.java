/*
 * Carries the old and the new password for a password change.
 */
package com.mivavel.beans;

/**
 * 修改密码
 */
public class BeanResetPwd {
	private String oldPwd;
	private String newPwd;

	/**
	 * There is no no-argument constructor, so both values are given when the object is created.
	 */
	public BeanResetPwd(String oldPwd, String newPwd) {
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
