package com.mivavel.beans;

import java.io.Serializable;

/**
 * 行业（assets/industry.xml）
 */
public class Industry implements Serializable {
	/**
	 * Passed serialized in a Bundle ("industry") between the industry list and the profile
	 * screens.
	 */
	private static final long serialVersionUID = 7L;
	private int id;
	private String name;
	private String icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
