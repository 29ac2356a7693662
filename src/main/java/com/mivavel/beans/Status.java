/*
 * Base of the server replies here: PersonalInfoReturn and QiniuTokenReturn extend it to inherit
 * the status code and message. Both values are stored exactly as received, without any check.
 */
package com.mivavel.beans;

/**
 * 服务器返回的状态
 */
public class Status {
	private int statusCode; // 状态码，5000 表示成功
	private String statusInfo; // 状态信息

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}
}
