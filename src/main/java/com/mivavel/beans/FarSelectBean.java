/*
 * Request parameters for browsing nearby people: a label string, a gender filter, location IDs
 * from province down to scenic spot with its place-mark type, and a nearby precision level. All
 * fields are primitives or a String, so unset values arrive as 0 or null. By the field comments, 0
 * means all genders for gender and city level for nearbyRank.
 */
package com.mivavel.beans;

/**
 * 查看附近的人时发请求包中的参数
 * 
 * 
 */
public class FarSelectBean {

	private String userLabel; // 标签字符串(XXX|XXXX|XXXX)
	private int gender; // 筛选性别（0 全部；1 男；2女）
	private int provinceID; // 省ID
	private int cityID; // （城市）用户所在城市
	private int scenicID; // （景点）用户所在景点
	private int typeOfPlaceMark; // （景点）用户所在景点的类型
	/**
	 * DynamicReturn's field of the same name is documented as a count of nearby dynamics, so the
	 * two meanings differ even though both are int values.
	 */
	private int nearbyRank; // 附近精确度（0 市；1 省；2 全国）

	public int getNearbyRank() {
		return nearbyRank;
	}

	public void setNearbyRank(int nearbyRank) {
		this.nearbyRank = nearbyRank;
	}

	public String getUserLabel() {
		return userLabel;
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getScenicID() {
		return scenicID;
	}

	public void setScenicID(int scenicID) {
		this.scenicID = scenicID;
	}

	public int getTypeOfPlaceMark() {
		return typeOfPlaceMark;
	}

	public void setTypeOfPlaceMark(int typeOfPlaceMark) {
		this.typeOfPlaceMark = typeOfPlaceMark;
	}

}
