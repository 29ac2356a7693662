/*
 * Response for opening a dialogue that extends Status and carries a single SimpleDialogueUserInfo
 * rather than a list, null until set.
 */
package com.mivavel.beans;

public class DialogueOpenReturn extends Status{
	private SimpleDialogueUserInfo simpleDialogueUserInfo;

	public SimpleDialogueUserInfo getSimpleDialogueUserInfo() {
		return simpleDialogueUserInfo;
	}

	public void setSimpleDialogueUserInfo(
			SimpleDialogueUserInfo simpleDialogueUserInfo) {
		this.simpleDialogueUserInfo = simpleDialogueUserInfo;
	}
	
}
