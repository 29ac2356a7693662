/*
 * Homepage response that extends Status and wraps one PersonalHomepage object, which stays null
 * until setPersonalHomepage is called.
 */
package com.mivavel.beans;

/**
 * 个人首页返回包
 * 
 */
public class HomePageReturn extends Status {
	private PersonalHomepage personalHomepage;// 个人主页信息

	public PersonalHomepage getPersonalHomepage() {
		return personalHomepage;
	}

	public void setPersonalHomepage(PersonalHomepage personalHomepage) {
		this.personalHomepage = personalHomepage;
	}
}
