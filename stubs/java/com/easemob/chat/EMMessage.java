// Stand-in for the Easemob chat SDK 2.x: EMMessage, one chat message (sent or received).
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE
	}

	private final Type type;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	private MessageBody body;

	EMMessage(Type type, String from, String to, String msgId, long msgTime, MessageBody body) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.msgId = msgId;
		this.msgTime = msgTime;
		this.body = body;
	}

	/** A new outgoing message from the current user; the id is set once the service has taken it. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, EMChatManager.getInstance().getCurrentUser(), null, null,
				System.currentTimeMillis(), null);
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The service's id, null until the message has been sent. */
	public String getMsgId() {
		return msgId;
	}

	void setFrom(String from) {
		this.from = from;
	}

	void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
