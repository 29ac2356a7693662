/*
 * Album response that extends Status and adds a Picture list and countOfImage; the count is a
 * separate field, so nothing here makes it equal to album.size().
 */
package com.mivavel.beans;

import java.util.List;

/**
 * 返回图片列表
 * 
 */
public class PictureReturn extends Status {
	private List<Picture> album;
	private int countOfImage;

	public List<Picture> getAlbum() {
		return album;
	}

	public void setAlbum(List<Picture> album) {
		this.album = album;
	}

	public int getCountOfImage() {
		return countOfImage;
	}

	public void setCountOfImage(int countOfImage) {
		this.countOfImage = countOfImage;
	}

}
