/*
 * Per-user counters keyed by userID: dynamics, scenic spots visited and wanted, followers,
 * followed users and times marked by others. Every field is a primitive int, so an unset counter
 * reads 0 rather than null. A reader cannot tell a real zero from a value that was never filled
 * in.
 */
package com.mivavel.beans;

/**
 * 用户消息统计
 * 
 * 
 */
public class UserCount {
	private int userID;
	private int countOfDynamic; //动态数
	private int countOfBeenToScenic; //去过景点数（景点类型0）
	private int countOfWantToScenic; //想去景点数（景点类型1）
	private int countOfFans; //关注我的人数
	private int countOfFollow; //我关注的人数
	private int countOfLables;  //被标记数

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getCountOfDynamic() {
		return countOfDynamic;
	}

	public void setCountOfDynamic(int countOfDynamic) {
		this.countOfDynamic = countOfDynamic;
	}

	public int getCountOfBeenToScenic() {
		return countOfBeenToScenic;
	}

	public void setCountOfBeenToScenic(int countOfBeenToScenic) {
		this.countOfBeenToScenic = countOfBeenToScenic;
	}

	public int getCountOfWantToScenic() {
		return countOfWantToScenic;
	}

	public void setCountOfWantToScenic(int countOfWantToScenic) {
		this.countOfWantToScenic = countOfWantToScenic;
	}

	public int getCountOfFans() {
		return countOfFans;
	}

	public void setCountOfFans(int countOfFans) {
		this.countOfFans = countOfFans;
	}

	public int getCountOfFollow() {
		return countOfFollow;
	}

	public void setCountOfFollow(int countOfFollow) {
		this.countOfFollow = countOfFollow;
	}

	public int getCountOfLables() {
		return countOfLables;
	}

	public void setCountOfLables(int countOfLables) {
		this.countOfLables = countOfLables;
	}
}
