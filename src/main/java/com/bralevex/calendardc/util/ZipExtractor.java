/*
 * Unpacks a zip archive from a file path into a folder, one entry at a time, creating folders
 * through FileUtil and reading each entry's bytes with StreamUtil.
 */
package com.bralevex.calendardc.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * Extracts every entry of the zip file below destFolder, keeping the entries' folders; files
     * already there are overwritten.
     */
    public static void unpackZip(Context context, String zipFilePath, String destFolder) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destFolder, entry.getName());
                // Canonical paths resolve .. and links, so an entry such as ../x that lands
                // outside destFolder stops the extraction with an IOException; entries already
                // written stay.
                String destPath = new File(destFolder).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtil.forceFolderExist(file.getPath());
                    continue;
                }
                FileUtil.forceFolderExist(file.getParent());
                try (OutputStream out = new FileOutputStream(file)) {
                    // readStreamToByteArray stops at the end of the current entry, not the
                    // archive, and holds the whole entry in memory.
                    out.write(StreamUtil.readStreamToByteArray(zis));
                }
            }
        }
    }
}
