/*
 * Pairs a scenicID with its typeOfPlaceMark, the same pair that FarSelectBean and RelationScenic
 * also carry; toString prints both values on a single line.
 */
package com.mivavel.beans;

public class MarkBean {
	private int scenicID;
	private int typeOfPlaceMark;
	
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

	@Override
	public String toString() {
		return "MarkBean{scenicID=" + scenicID + ", typeOfPlaceMark="
				+ typeOfPlaceMark + "}";
	}

}
