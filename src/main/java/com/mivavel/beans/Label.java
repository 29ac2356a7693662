/*
 * Plain data holder for one selectable label: an int id plus name, icon and color strings. Each is
 * read and written only through its getter and setter, with no checks.
 */
package com.mivavel.beans;

/**
 * 可选标签（assets/Label.xml）
 */
public class Label {
	private int id;
	private String name;
	private String icon;
	private String color;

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
