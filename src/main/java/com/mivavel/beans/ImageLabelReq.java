/*
 * Serializable tag placed on a dynamic's image, holding a label type, a dynamicID, a
 * pipe-separated info string, a position given as fractions of the image, a direction code, an
 * icon and its own labelID. The same class appears as TwitterBean's imageLabelReqs and as
 * DynamicResp's imageLabels. Fields start at 0, 0.0 or null until set.
 */
package com.mivavel.beans;

import java.io.Serializable;

/**
 * 标签内容
 * 
 * 
 */
public class ImageLabelReq implements Serializable{
	/**
	 * Fixed at 3L; changing it makes Java serialization reject tags that were serialized earlier.
	 */
	private static final long serialVersionUID = 3L;

	private int labelType;		//(1 景点标记；2 用户标记）
	private long dynamicID;		//标记（dynamic_image_label）ID
	private String labelInfo;	//标记信息内容：titleOfName|userID|labelInfo（scenicID|typeOfPlaceMark|userID）
	//百分比：距离左侧偏移比例
	private double percentX;
	//百分比：距离上册偏移比例
	private double percentY;
	private long labelID;   //标签ID
	//标签指向：0 北；1 东；2 南；3 西；4 向上；5 向下
	private int labelDirection;  
	//标签图标：1 通用标识；2 景点标识；3 人物标识
	private String labelIcon;

	public int getLabelDirection() {
		return labelDirection;
	}

	public void setLabelDirection(int labelDirection) {
		this.labelDirection = labelDirection;
	}

	public String getLabelIcon() {
		return labelIcon;
	}

	public void setLabelIcon(String labelIcon) {
		this.labelIcon = labelIcon;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public long getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(long dynamicID) {
		this.dynamicID = dynamicID;
	}

	public String getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(String labelInfo) {
		this.labelInfo = labelInfo;
	}

	public double getPercentX() {
		return percentX;
	}

	public void setPercentX(double percentX) {
		this.percentX = percentX;
	}

	public long getLabelID() {
		return labelID;
	}

	public void setLabelID(long labelID) {
		this.labelID = labelID;
	}

	public double getPercentY() {
		return percentY;
	}

	public void setPercentY(double percentY) {
		this.percentY = percentY;
	}

	@Override
	public String toString() {
		// Prints a newline after each field like the other reaction beans; labelInfo and labelIcon
		// are quoted, so an unset icon prints as labelIcon='null'.
		return "ImageLabelReq{" + "labelType=" + labelType + "\n"
				+ ", dynamicID=" + dynamicID + "\n" + ", labelInfo='"
				+ labelInfo + '\'' + "\n" + ", percentX=" + percentX + "\n"
				+ ", percentY=" + percentY + "\n" + ", labelID=" + labelID
				+ "\n" + ", labelDirection=" + labelDirection + "\n"
				+ ", labelIcon='" + labelIcon + '\'' + "\n" + '}';
	}
}
