/*
 * Links a userID to a scenic spot, given by scenicID and typeOfPlaceMark, with a moment time
 * value; RelationScenicReturn returns these as a list.
 */
package com.mivavel.beans;

public class RelationScenic {
	private int userID;
	private int scenicID;
	private int typeOfPlaceMark;
	private long moment;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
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

	public long getMoment() {
		return moment;
	}

	public void setMoment(long moment) {
		this.moment = moment;
	}

}
