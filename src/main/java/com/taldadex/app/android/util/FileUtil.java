/*
 * Measures a file or folder tree by summing file lengths recursively and formats the total as B,
 * KB, MB or GB. It also deletes a folder tree depth-first.
 */
package com.taldadex.app.android.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 文件或文件夹的大小，如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = getSize(new File(filePath));
        // Two fixed decimals: 12800 bytes is 12800 / 1024 = 12.5, printed as "12.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
        return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    private static long getSize(File file) {
        // A missing path counts as zero, and a folder whose listFiles returns null adds nothing.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 删除文件夹及其内容，删除后不存在时返回true
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // Children go first because a folder can be deleted only once it is empty. A plain file
        // path has no listing, so only the file itself is deleted. Failures on single children are
        // ignored; only the final existence check is returned.
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }
}
