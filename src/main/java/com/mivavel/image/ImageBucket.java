/*
 * Holds one image folder: its name, image count and image list.
 */
package com.mivavel.image;

import java.util.List;

/**
 * 封装一个ImageBucket，就是一个文件夹及其里面的图片
 */
public class ImageBucket {
    public int count = 0;//文件夹内图片个数
    public String bucketName;//文件夹名字
    public List<ImageItem> imageList;//图片实体列表
}
