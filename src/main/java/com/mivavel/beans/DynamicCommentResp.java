/*
 * Serializable record of one reaction on a dynamic, which the Javadoc says covers both likes and
 * comments. It carries its own ID, the dynamic's ID, an int type, the text, a moment time value
 * and the BasicUserInfo of both the commenter and the commented user. cID links a reply to an
 * earlier commentID, so a list of these can form reply chains. The nested user objects are printed
 * through their own toString.
 */
package com.mivavel.beans;

import java.io.Serializable;

/**
 * 动态评论信息，包括点赞和评论
 * 
 * 
 */
public class DynamicCommentResp implements Serializable {
	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances of this class that were
	 * serialized before the change.
	 */
	private static final long serialVersionUID = 1L;

	private long commentID; // 动态评论的ID
	private long dynamicID; // 评论或点赞的动态的ID
	private int type;
	private String commentContent; // 评论的内容
	private long moment; // 评论的时间
	private long cID; // 如果建立评论联动，cID是上一层评论的ID（commentID）
	private BasicUserInfo commentUserInfo; // 评论人的信息
	private BasicUserInfo commentedUserInfo; // 被评论人的信息

	public long getCommentID() {
		return commentID;
	}

	public void setCommentID(long commentID) {
		this.commentID = commentID;
	}

	public long getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(long dynamicID) {
		this.dynamicID = dynamicID;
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

	public long getMoment() {
		return moment;
	}

	public void setMoment(long moment) {
		this.moment = moment;
	}

	public long getcID() {
		return cID;
	}

	public void setcID(long cID) {
		this.cID = cID;
	}

	public BasicUserInfo getCommentUserInfo() {
		return commentUserInfo;
	}

	public void setCommentUserInfo(BasicUserInfo commentUserInfo) {
		this.commentUserInfo = commentUserInfo;
	}

	public BasicUserInfo getCommentedUserInfo() {
		return commentedUserInfo;
	}

	public void setCommentedUserInfo(BasicUserInfo commentedUserInfo) {
		this.commentedUserInfo = commentedUserInfo;
	}

	@Override
	public String toString() {
		// Every field is followed by "\n", so the text spans several lines with the comma starting
		// each following line, e.g. "DynamicCommentResp{commentID=5\n, dynamicID=9\n..."; nested
		// user infos appear inline through their own toString, or as null when unset.
		return "DynamicCommentResp{" + "commentID=" + commentID + "\n"
				+ ", dynamicID=" + dynamicID + "\n" + ", type=" + type + "\n"
				+ ", commentContent='" + commentContent + '\'' + "\n"
				+ ", moment=" + moment + "\n" + ", cID=" + cID + "\n"
				+ ", commentUserInfo=" + commentUserInfo + "\n"
				+ ", commentedUserInfo=" + commentedUserInfo + "\n" + '}';
	}
}
