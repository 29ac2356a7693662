/*
 * Chat-list response that extends Status and holds DialogueUserInfo rows; the list is null until
 * setDialogueUserInfos is called.
 */
package com.mivavel.beans;

import java.util.List;

public class DialogueListReturn extends Status{
	private List<DialogueUserInfo> dialogueUserInfos;

	public List<DialogueUserInfo> getDialogueUserInfos() {
		return dialogueUserInfos;
	}

	public void setDialogueUserInfos(List<DialogueUserInfo> dialogueUserInfos) {
		this.dialogueUserInfos = dialogueUserInfos;
	}
	
}
