/*
 * Carries a contact detail and the feedback text, with plain accessors and no checks.
 */
package com.mivavel.beans;

/**
 * 意见反馈
 */
public class Feedback {
	private String contact; // 联系方式
	private String opinion; // 意见

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
}
