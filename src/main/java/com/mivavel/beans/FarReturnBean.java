/*
 * Nearby-people response that extends Status and adds a FarUserInfo list and a nearbyRank int;
 * toString prints nearbyRank first and then the list through List.toString.
 */
package com.mivavel.beans;

import java.util.List;

public class FarReturnBean extends Status {
	private List<FarUserInfo> farUserInfos;
	/**
	 * No meaning is given here; FarSelectBean's comment defines its nearbyRank as a precision
	 * level (0 city, 1 province, 2 nationwide), while DynamicReturn's defines it as a count, so
	 * confirm which sense a caller means.
	 */
	private int nearbyRank;

	public int getNearbyRank() {
		return nearbyRank;
	}

	public void setNearbyRank(int nearbyRank) {
		this.nearbyRank = nearbyRank;
	}

	public List<FarUserInfo> getFarUserInfos() {
		return farUserInfos;
	}

	public void setFarUserInfos(List<FarUserInfo> farUserInfos) {
		this.farUserInfos = farUserInfos;
	}

	@Override
	public String toString() {
		return "FarReturnBean{nearbyRank=" + nearbyRank + ", farUserInfos="
				+ farUserInfos + "}";
	}
	
}
