/*
 * Plain holder pairing an area's integer ID with its display name, filled through setters.
 */
package com.mivavel.db;

/**
 * 省、市、区县或景点（ID 和名称）
 */
public class AreaBean {
	private int id;
	private String name;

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
}
