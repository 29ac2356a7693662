/*
 * Mutable holder for a comment request: the user being commented on, an int type code, the comment
 * text and a cID link.
 */
package com.mivavel.beans;

public class CommentBean {
	private int targetUserID;
	private int type;
	private String commentContent;
	/**
	 * Shares its name with DynamicCommentResp.cID, whose comment there describes it as the parent
	 * commentID in a chained reply; as a primitive long it reads 0 when never set.
	 */
	private long cID;

	public int getTargetUserID() {
		return targetUserID;
	}

	public void setTargetUserID(int targetUserID) {
		this.targetUserID = targetUserID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public long getcID() {
		return cID;
	}

	public void setcID(long cID) {
		this.cID = cID;
	}

}
