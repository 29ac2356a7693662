// Stand-in for the Easemob chat SDK 2.x: EMConversation, the messages exchanged with one other user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first; the conversation keeps filling in the background. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** Files a message in time order; false if a message with the same id is already here. */
	synchronized boolean addMessage(EMMessage msg) {
		if (msg.getMsgId() != null) {
			for (EMMessage m : messages) {
				if (msg.getMsgId().equals(m.getMsgId())) {
					return false;
				}
			}
		}
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > msg.getMsgTime()) {
			i--;
		}
		messages.add(i, msg);
		return true;
	}
}
