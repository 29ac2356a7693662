/*
 * Loads image files as bitmaps scaled down by a power of two so neither side exceeds MAX_SIDE,
 * then rotates them by their EXIF orientation. The file is read twice, once for its bounds and
 * once for its pixels. A separate helper wraps a bitmap in a Drawable using the application's
 * resources.
 */
package com.mivavel.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.mivavel.JYApplication;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取和转换
 */
public class ImageUtil {

    /**
     * 读出的图片长宽都不超过这个值
     */
    private static final int MAX_SIDE = 1000;

    /**
     * 按 2 的幂缩小读取图片，使长宽都不超过 MAX_SIDE，并按 EXIF 里记录的方向转正
     *
     * @param path 图片文件路径
     * @return 图片；文件不是可解码的图片时为 null
     * @throws IOException 文件不存在或读不了
     */
    public static Bitmap revisionImageSize(String path) throws IOException {
        // 先只读长宽
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the decoder fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int i = 0;
        // Finds the smallest shift that makes both sides at most 1000. For 4000x3000, i=1 gives
        // 2000x1500 and i=2 gives 1000x750, so the sample size becomes 4.
        while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
            i++;
        }
        // 再按算出的比例读图
        in = new BufferedInputStream(new FileInputStream(path));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1 << i;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // Null when the file is not a decodable image; EXIF is not read in that case.
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps width and height; filter=true smooths the rotated pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its source unchanged, so only a distinct source is recycled,
        // never the bitmap being returned.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // Passing the application's resources makes the drawable use the screen density.
        return new BitmapDrawable(JYApplication.getInstance().getResources(), bitmap);
    }

    /**
     * 相机可能只在 EXIF 里记下方向而不转动像素，这里读出需要顺时针转的角度
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal; that, like the mirrored orientations, falls
            // through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data means no rotation rather than an error.
            return 0;
        }
    }
}
