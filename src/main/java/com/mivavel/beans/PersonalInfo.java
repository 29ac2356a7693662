/*
 * Personal profile of one user, carried inside PersonalInfoReturn. It holds id, nickname, gender,
 * age and birth, an industry id, avatar URLs, signature, tags and province, city and district ids.
 * Unlike PersonalHomepage it has userID and districtID but no counts, match value or relation.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 个人信息
 */
public class PersonalInfo {
	private int userID;
	private String nickname;
	private int gender;
	private int age;
	/**
	 * Birth is a String while age is a separate int, and nothing here keeps the two consistent.
	 */
	private String birth;
	private int industry; // 行业ID
	private String urlOfAvatar;
	private String urlOfAvatarThumb;
	private String signature;
	/**
	 * Stored by reference exactly as passed to the setter; null when never set.
	 */
	private List<UserLabelBean> userLabels; // 个人标签
	private int cityID;
	private int provinceID;
	/**
	 * Only this class carries a district id; PersonalHomepage and LocBean stop at city and
	 * province.
	 */
	private int districtID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public String getUrlOfAvatar() {
		return urlOfAvatar;
	}

	public void setUrlOfAvatar(String urlOfAvatar) {
		this.urlOfAvatar = urlOfAvatar;
	}

	public String getUrlOfAvatarThumb() {
		return urlOfAvatarThumb;
	}

	public void setUrlOfAvatarThumb(String urlOfAvatarThumb) {
		this.urlOfAvatarThumb = urlOfAvatarThumb;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public List<UserLabelBean> getUserLabels() {
		return userLabels;
	}

	public void setUserLabels(List<UserLabelBean> userLabels) {
		this.userLabels = userLabels;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public int getDistrictID() {
		return districtID;
	}

	public void setDistrictID(int districtID) {
		this.districtID = districtID;
	}
}
