/*
 * Server reply that adds one PersonalInfo to the status code and message inherited from Status;
 * the info stays null if never set.
 */
package com.mivavel.beans;

/**
 * 个人信息返回包
 */
public class PersonalInfoReturn extends Status {
	private PersonalInfo personalInfo; // 个人信息

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}
}
