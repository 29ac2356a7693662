/*
 * Holds what a personal home page shows about one user: nickname, signature, gender, age, location
 * ids, match value, relation and tags. Avatar and newest-dynamic picture URLs each come as a
 * full-size and a thumbnail field. Counts sit in a nested UserCount and tags in a list of
 * UserLabelBean. Industry is kept as an int id rather than an Industry object, so its name and
 * icon must be resolved separately.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 个人主页信息
 */
public class PersonalHomepage {
	private String nickname;
	private String urlOfAvatar;
	/**
	 * Full-size and thumbnail URLs are independent fields, and setting one never touches the
	 * other.
	 */
	private String urlOfAvatarThumb;
	/**
	 * Null until set; the getter hands back the same object, so changes through it affect this
	 * page's data.
	 */
	private UserCount userCount; // 统计
	private String signature;
	private int cityID;
	private int provinceID;
	private int matchValue; // 匹配度
	/**
	 * The setter keeps the caller's list reference as is, so later edits to that list show through
	 * here; it is null when never set.
	 */
	private List<UserLabelBean> userLabels; // 个人标签
	private int gender;
	private int age;
	/**
	 * The setter stores any int unchanged, so values outside 0 to 3 are not rejected here.
	 */
	private int relation; // 关系：0 未关注；1 已关注；2 关注我；3 互相关注
	/**
	 * A bare int id, not an Industry bean, so no name or icon travels with it.
	 */
	private int industry; // 行业ID
	private String urlOfNewestDynamicPic; // 最新动态图片
	private String urlOfNewestDynamicPicThumb;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public UserCount getUserCount() {
		return userCount;
	}

	public void setUserCount(UserCount userCount) {
		this.userCount = userCount;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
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

	public int getMatchValue() {
		return matchValue;
	}

	public void setMatchValue(int matchValue) {
		this.matchValue = matchValue;
	}

	public List<UserLabelBean> getUserLabels() {
		return userLabels;
	}

	public void setUserLabels(List<UserLabelBean> userLabels) {
		this.userLabels = userLabels;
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

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public String getUrlOfNewestDynamicPic() {
		return urlOfNewestDynamicPic;
	}

	public void setUrlOfNewestDynamicPic(String urlOfNewestDynamicPic) {
		this.urlOfNewestDynamicPic = urlOfNewestDynamicPic;
	}

	public String getUrlOfNewestDynamicPicThumb() {
		return urlOfNewestDynamicPicThumb;
	}

	public void setUrlOfNewestDynamicPicThumb(String urlOfNewestDynamicPicThumb) {
		this.urlOfNewestDynamicPicThumb = urlOfNewestDynamicPicThumb;
	}
}
