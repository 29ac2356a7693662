/*
 * Feed response that extends Status and adds a list of DynamicResp and an int describing the
 * nearby part of that list; both start as null and 0, so an unset nearbyRank reads as having no
 * nearby dynamics.
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 获得动态的返回包
 * 
 * 
 */
public class DynamicReturn extends Status {

	private int nearbyRank; // 动态列表中，nearby的开始rank位置；为0表示没有附近动态，大于0表示一共有这么多附近动态
	private List<DynamicResp> dynamics; // 动态信息列表

	public int getNearbyRank() {
		return nearbyRank;
	}

	public void setNearbyRank(int nearbyRank) {
		this.nearbyRank = nearbyRank;
	}

	public List<DynamicResp> getDynamics() {
		return dynamics;
	}

	public void setDynamics(List<DynamicResp> dynamics) {
		this.dynamics = dynamics;
	}

}
