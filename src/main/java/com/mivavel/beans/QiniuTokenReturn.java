/*
 * Server reply carrying a Qiniu upload token and its validity in days, next to the inherited
 * status code and message.
 */
package com.mivavel.beans;

/**
 * 七牛上传凭证返回包
 */
public class QiniuTokenReturn extends Status {
	private String uptoken; // 七牛上传凭证
	private int days; // 有效天数

	public String getUptoken() {
		return uptoken;
	}

	public void setUptoken(String uptoken) {
		this.uptoken = uptoken;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
