/*
 * Contacts response that extends Status and adds a list of ContactsUserInfo entries; the list
 * stays null until setContactsUserInfos assigns it.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 联系人信息返回
 * 
 */
public class ContactsUserInfoReturn extends Status {
	private List<ContactsUserInfo> contactsUserInfos;

	public List<ContactsUserInfo> getContactsUserInfos() {
		return contactsUserInfos;
	}

	public void setContactsUserInfos(List<ContactsUserInfo> contactsUserInfos) {
		this.contactsUserInfos = contactsUserInfos;
	}
}
