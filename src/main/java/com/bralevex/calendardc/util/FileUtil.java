package com.bralevex.calendardc.util;

import java.io.File;

public class FileUtil {

    /**
     * Creates the folder, with any missing parents, unless it exists.
     */
    public static void forceFolderExist(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
