/*
 * Writes pictures to files. newPicFile picks a unique timestamped name in the app's picture
 * directory, writeBitmap compresses bitmaps, and saveJpeg writes camera JPEG bytes as received.
 * Methods that create a new file report failure as an empty path rather than an exception.
 * getPicName separately builds an upload file name from the current user ID and time.
 */
package com.mivavel.camera;

import android.graphics.Bitmap;
import android.os.Environment;

import com.mivavel.JYApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的保存，文件放在应用自己的外部存储 Pictures 目录下（不可用时放在内部 files 目录）
 */
public class FileUtil {

    /**
     * Also passed for PNG, where Bitmap.compress ignores the quality value.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * 把 bitmap 存为一个新的 jpg 文件
     *
     * @return 文件的绝对路径；保存失败时为 ""
     */
    public static String saveBitmap(Bitmap b) {
        File file = newPicFile();
        if (writeBitmap(b, file)) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 把 bitmap 写到 path 指定的文件，覆盖原有内容；扩展名为 png 时存为 png，否则存为 jpg
     */
    public static void saveBitmap(Bitmap b, String path) {
        // Null inputs and write failures are both silent, since this overload returns nothing.
        if (b == null || path == null) {
            return;
        }
        writeBitmap(b, new File(path));
    }

    /**
     * 把相机拍出的 jpeg 数据原样存为一个新的文件
     *
     * @return 文件的绝对路径；保存失败时为 ""
     */
    public static String saveJpeg(byte[] data) {
        File file = newPicFile();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // An empty array still creates an empty file and returns its path; only an IOException
            // yields "".
            out.write(data);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(out);
        }
    }

    /**
     * 根据本地文件名生成上传到七牛的文件名：用户 ID + 时间 + 原扩展名，只含 URL 中安全的字符
     */
    public static String getPicName(String fileName) {
        String ext = ".jpg";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                String e = fileName.substring(dot + 1).toLowerCase();
                // Keeps only a non-empty lowercase alphanumeric extension. For example, "a.PNG"
                // gives ".png", while "a.tar-gz" or a trailing dot falls back to ".jpg".
                if (e.length() > 0 && e.matches("[a-z0-9]+")) {
                    ext = "." + e;
                }
            }
        }
        String userID = JYApplication.getInstance().getUserID();
        // A missing or non-numeric ID becomes 0, giving names such as pic_0_<millis>.jpg.
        if (userID == null || !userID.matches("[0-9]+")) {
            userID = "0";
        }
        return "pic_" + userID + "_" + System.currentTimeMillis() + ext;
    }

    /**
     * 在图片目录下新建一个以当前时间命名的 jpg 文件（文件本身还不存在）
     */
    private static File newPicFile() {
        File dir = JYApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is unavailable; the fallback is a pictures folder under the
        // internal files directory.
        if (dir == null) {
            dir = new File(JYApplication.getInstance().getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            // A failed mkdirs is not checked here; opening the file later then throws, which the
            // save methods turn into "" or false.
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // 同一毫秒内存第二张时换个名字，不覆盖前一张
        int i = 1;
        // If IMG_<t>.jpg is already taken, IMG_<t>_1.jpg is tried next, and so on, with the time
        // read again on each try.
        while (file.exists()) {
            file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
            i++;
        }
        return file;
    }

    private static boolean writeBitmap(Bitmap b, File file) {
        if (b == null) {
            return false;
        }
        // Only the name decides the format: a .png name gets PNG, and anything else gets JPEG
        // bytes.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress can return false without throwing, and that result is what callers receive.
            boolean ok = b.compress(format, JPEG_QUALITY, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close errors are only logged, so saveJpeg can still return a path even when closing failed.
     */
    private static void close(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
