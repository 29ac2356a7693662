/*
 * Response wrapper that extends Status and adds a list of BasicUserInfo entries; the list stays
 * null until setBasicUserInfos assigns it.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 用户基本信息返回包
 * 
 */
public class BasicInfoReturn extends Status{
	private List<BasicUserInfo> basicUserInfos;

	public List<BasicUserInfo> getBasicUserInfos() {
		return basicUserInfos;
	}

	public void setBasicUserInfos(List<BasicUserInfo> basicUserInfos) {
		this.basicUserInfos = basicUserInfos;
	}

}
