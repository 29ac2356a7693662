package com.mivavel.image;

/**
 * 封装一个Image，就是一个图片实体
 */
public class ImageItem {
    public String imagePath;//图片路径
    public String thumbnailPath;//图片的缩略图路径
    public String imageId;//图片id (主键)
    public String name;
    public String dateAdded;//图片添加日期
    /**
     * All fields are public and unchecked, and only isSelected has a default.
     */
    public boolean isSelected = false;//是否被选中
}
