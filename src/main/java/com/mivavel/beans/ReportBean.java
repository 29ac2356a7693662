package com.mivavel.beans;

/**
 * 举报
 */
public class ReportBean {
	private int complainType; // 举报类型：1 色情；2 欺诈；3 侮辱；4 广告；5 政治；6 暴力
	private String describe;

	public int getComplainType() {
		return complainType;
	}

	public void setComplainType(int complainType) {
		this.complainType = complainType;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
