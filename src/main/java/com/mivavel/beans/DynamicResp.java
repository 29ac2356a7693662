/*
 * Serializable view of one image dynamic as returned in a DynamicReturn list. It holds the image
 * and thumbnail URLs, coordinates, province and city, the publish moment, the ImageLabelReq tags
 * on the image, comment and like counters, the viewer's like flag, the poster's SimpleUserInfo,
 * and embedded like and comment lists. Each comment is a DynamicCommentResp that nests its own
 * user infos, so one instance carries a small object tree. The counters are separate fields, so
 * nothing here keeps countOfLike equal to likes.size() or countOfComment equal to comments.size().
 */
package com.mivavel.beans;

import java.io.Serializable;
import java.util.List;

public class DynamicResp implements Serializable {
	/**
	 * Set to 2L here, while DynamicCommentResp uses 1L and ImageLabelReq uses 3L; each value is
	 * checked only against serialized copies of its own class, so changing it breaks reading older
	 * copies of this class.
	 */
	private static final long serialVersionUID = 2L;
	private long dynamicID; // 动态ID
	private String urlOfImage; // 图片url
	private String urlOfImageThumb; // 图片缩略图url
	private double longitude; // 经度
	private double latitude; // 纬度
	private int provinceID; // 省ID
	private int cityID; // 市ID
	private long moment; // 动态发布时间
	private List<ImageLabelReq> imageLabels; // 标签
	private int countOfComment; // 评论数
	private int countOfLike; // 点赞数
	/**
	 * A primitive boolean defaults to false, so an unset flag reads as not liked; the getter uses
	 * the isX form that bean conventions give boolean properties.
	 */
	private boolean likeOrNot; // 是否已经点赞
	private SimpleUserInfo simpleUserInfo; // 用户个人简单信息
	private List<BasicUserInfo> likes; // 点赞用户头像
	private List<DynamicCommentResp> comments; // 评论内容

	public long getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(long dynamicID) {
		this.dynamicID = dynamicID;
	}

	public String getUrlOfImage() {
		return urlOfImage;
	}

	public void setUrlOfImage(String urlOfImage) {
		this.urlOfImage = urlOfImage;
	}

	public String getUrlOfImageThumb() {
		return urlOfImageThumb;
	}

	public void setUrlOfImageThumb(String urlOfImageThumb) {
		this.urlOfImageThumb = urlOfImageThumb;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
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

	public long getMoment() {
		return moment;
	}

	public void setMoment(long moment) {
		this.moment = moment;
	}

	public List<ImageLabelReq> getImageLabels() {
		return imageLabels;
	}

	public void setImageLabels(List<ImageLabelReq> imageLabels) {
		this.imageLabels = imageLabels;
	}

	public int getCountOfComment() {
		return countOfComment;
	}

	public void setCountOfComment(int countOfComment) {
		this.countOfComment = countOfComment;
	}

	public int getCountOfLike() {
		return countOfLike;
	}

	public void setCountOfLike(int countOfLike) {
		this.countOfLike = countOfLike;
	}

	public boolean isLikeOrNot() {
		return likeOrNot;
	}

	public void setLikeOrNot(boolean likeOrNot) {
		this.likeOrNot = likeOrNot;
	}

	public SimpleUserInfo getSimpleUserInfo() {
		return simpleUserInfo;
	}

	public void setSimpleUserInfo(SimpleUserInfo simpleUserInfo) {
		this.simpleUserInfo = simpleUserInfo;
	}

	public List<BasicUserInfo> getLikes() {
		return likes;
	}

	public void setLikes(List<BasicUserInfo> likes) {
		this.likes = likes;
	}

	public List<DynamicCommentResp> getComments() {
		return comments;
	}

	public void setComments(List<DynamicCommentResp> comments) {
		this.comments = comments;
	}

	@Override
	public String toString() {
		// Same newline-per-field layout as the other reaction beans. The lists print through
		// List.toString, which calls each element's toString, so a post with two comments expands
		// both DynamicCommentResp blocks, each with its own newlines, inside comments=[...].
		return "DynamicResp{" + "dynamicID=" + dynamicID + "\n"
				+ ", urlOfImage='" + urlOfImage + '\'' + "\n"
				+ ", urlOfImageThumb='" + urlOfImageThumb + '\'' + "\n"
				+ ", longitude=" + longitude + "\n" + ", latitude=" + latitude
				+ "\n" + ", provinceID=" + provinceID + "\n" + ", cityID="
				+ cityID + "\n" + ", moment=" + moment + "\n"
				+ ", imageLabels=" + imageLabels + "\n" + ", countOfComment="
				+ countOfComment + "\n" + ", countOfLike=" + countOfLike
				+ "\n" + ", likeOrNot=" + likeOrNot + "\n"
				+ ", simpleUserInfo=" + simpleUserInfo + "\n" + ", likes="
				+ likes + "\n" + ", comments=" + comments + "\n" + '}';
	}

}
