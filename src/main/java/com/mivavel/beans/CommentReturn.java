/*
 * Response that extends Status and carries a list of DynamicCommentResp comments, which is null
 * until set.
 */
package com.mivavel.beans;

import java.util.List;

public class CommentReturn extends Status {
	private List<DynamicCommentResp> comments;

	public List<DynamicCommentResp> getComments() {
		return comments;
	}

	public void setComments(List<DynamicCommentResp> comments) {
		this.comments = comments;
	}
}
