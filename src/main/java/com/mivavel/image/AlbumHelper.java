/*
 * Reads the device's images from MediaStore, groups them by folder, and flattens them into one
 * list on request. init must run before getImageItemList, because queries use the ContentResolver
 * stored there, and a different resolver marks the cached result stale. A rebuild first loads
 * thumbnail paths by image id, then walks the images newest first, creating a bucket the first
 * time a folder appears. Because bucketMap is a LinkedHashMap, the folder holding the newest image
 * comes first. Results stay in the singleton's maps between calls.
 */
package com.mivavel.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册（MediaStore）中的图片，按所在文件夹分组
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    // 图片 id -> 缩略图路径
    private Map<String, String> thumbnailMap = new HashMap<String, String>();
    // 文件夹 id -> 文件夹；先放最新图片所在的文件夹
    private Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
    /**
     * False until a build finishes; init resets it when the resolver changes.
     */
    private boolean hasBuiltImagesBucketList = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver != cr) {
            // 换了一个 ContentResolver（如进程重建了 Application）时，下次重新读取
            cr = resolver;
            hasBuiltImagesBucketList = false;
        }
    }

    /**
     * 所有图片，一个文件夹接一个文件夹，文件夹内新的在前
     *
     * @param refresh true 时重新读取，否则用上次读到的结果
     */
    public List<ImageItem> getImageItemList(boolean refresh) {
        // Returns a new list on each call, but the ImageItem objects in it are the ones held in
        // the buckets.
        if (refresh || !hasBuiltImagesBucketList) {
            buildImagesBucketList();
        }
        List<ImageItem> items = new ArrayList<ImageItem>();
        for (ImageBucket bucket : bucketMap.values()) {
            items.addAll(bucket.imageList);
        }
        return items;
    }

    /**
     * 读取缩略图路径
     */
    private void getThumbnail() {
        thumbnailMap.clear();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // A null cursor leaves the map empty, so every item gets a null thumbnailPath.
        if (cursor == null) {
            return;
        }
        try {
            int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            while (cursor.moveToNext()) {
                // Keyed by the image id as a string so it matches the _ID string read in
                // buildImagesBucketList; a second thumbnail for the same image replaces the first.
                thumbnailMap.put(String.valueOf(cursor.getInt(imageIdColumn)), cursor.getString(dataColumn));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 读取所有图片并按文件夹分组
     */
    private void buildImagesBucketList() {
        // Cleared first, so a refresh does not append to the previous buckets.
        bucketMap.clear();
        getThumbnail();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        // Sorted by DATE_ADDED descending; this one order sets both the order of folders and the
        // order of images within each folder.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows without a file path are skipped and are not counted.
                    if (path == null) {
                        continue;
                    }
                    String bucketId = cursor.getString(bucketIdColumn);
                    ImageBucket bucket = bucketMap.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(bucketNameColumn);
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucketMap.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(idColumn);
                    item.imagePath = path;
                    item.thumbnailPath = thumbnailMap.get(item.imageId);
                    item.name = cursor.getString(nameColumn);
                    item.dateAdded = cursor.getString(dateColumn);
                    bucket.imageList.add(item);
                    // count grows with each image added, so it equals the size of imageList.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        // Set even when the query returned null, so an empty result is reused until a refresh or a
        // new resolver.
        hasBuiltImagesBucketList = true;
    }
}
