/*
 * Saves a bitmap as a JPEG in a temp folder under external storage for WeChat image sharing,
 * deleting whatever the folder held before.
 */
package com.obdetra.ngsrn.wxapi;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class WXUtils {
    /**
     * 保存临时从网络下载的bitmap返回存储的文件路径
     */
    public static String saveTempImage(Bitmap bitmap) {
        String imgPath = Environment.getExternalStorageDirectory().getPath();
        imgPath += "/temp";
        // Because the folder is cleared before each save, only the newest image remains and a path
        // returned by an earlier call no longer exists.
        clearTempFolder(imgPath); //每次都清空临时文件夹
        File folder = new File(imgPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // File name is the current time in milliseconds, giving a path such as temp/<millis>.jpg.
        imgPath += "/" + System.currentTimeMillis() + ".jpg";
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imgPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write returns null instead of a path.
            return null;
        }
        return imgPath;
    }

    public static void clearTempFolder(String path) {
        File folder = new File(path);
        try {
            // list() returns null when the folder does not exist yet; the resulting exception is
            // swallowed, so the first call deletes nothing.
            String[] fileNames = folder.list();
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(folder, fileNames[i]);
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
