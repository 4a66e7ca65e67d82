/*
 * Builds app folder paths under external storage and creates folders on demand. checkFiles creates
 * the temp, crop and final folders under FootBall, plus the DCIM Camera folder. moveFile moves a
 * file into a folder by renaming it.
 */
package com.evterio.shortvideo.utils;

import android.os.Environment;

import java.io.File;

public class PathUtils {


    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "FootBall";
    public static final String RecordVideoPath = ROOT_PATH + File.separator + "temp";
    public static final String CropVideoPath = ROOT_PATH + File.separator + "crop";
    public static final String FinalVideoPath = ROOT_PATH + File.separator + "final";
    /**
     * Unlike the other paths, this one already ends with a slash.
     */
    public static String SystemDCIM = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera/";
    /**
     * 下列各个文件路径的初始化
     */
    public static void checkFiles() {

        isDirExists(RecordVideoPath);
        isDirExists(CropVideoPath);
        isDirExists(FinalVideoPath);
        isDirExists(SystemDCIM);
    }


    /**
     * 检查目录是否存在,如果没有就创建
     */
    private static void isDirExists(String filePath) {
        File file;
        // Normalizes the path with a trailing slash, so that .../FootBall/temp becomes
        // .../FootBall/temp/; SystemDCIM is left as it is.
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }


        // Nothing is created unless external storage is mounted, and the result of mkdirs is not
        // checked.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 从源路径视频移动到指定路径
     */

    public static boolean moveFile(String srcFileName, String destDirName) {
        boolean moved = false;

        File srcFile = new File(srcFileName);
        // Returns false when the source is missing or is a directory.
        if (!srcFile.exists() || !srcFile.isFile())
            return moved;

        File destDir = new File(destDirName);
        // Creates the destination folder and any missing parents before the rename.
        if (!destDir.exists())
            destDir.mkdirs();

        // Keeps the source file name, so /a/b.mp4 moved to /c becomes /c/b.mp4. renameTo returns
        // false when the move fails, for example across file systems.
        moved = srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));

        return moved;
    }


}
