/*
 * Scans one directory for .ttf and .otf files, matching the extension in any letter case, and
 * builds a map from each file's base name to a Typeface created from that file. A missing
 * directory, an unreadable listing or a file that fails to load is logged and skipped, so the
 * caller always gets a map, which may be empty.
 */
package com.bralevex.calendardc.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class FontLoader {
    public static HashMap<String, Typeface> loadFontsFromInternalStorage(Context context, String fontFolderPath) {
        HashMap<String, Typeface> fontsMap = new HashMap<>();

       File fontsDir = new File(fontFolderPath);

        if (fontsDir.exists() && fontsDir.isDirectory()) {
            File[] fontFiles = fontsDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".ttf") || name.toLowerCase().endsWith(".otf");
                }
            });

            // listFiles returns null when the directory cannot be read or an I/O error occurs,
            // which is a different case from an empty array.
            if (fontFiles != null) {
                for (File fontFile : fontFiles) {
                    try {
                        Typeface typeface = Typeface.createFromFile(fontFile);
                        int dotIndex = fontFile.getName().lastIndexOf('.');
                        // "Roboto.ttf" has its dot at index 6 and gives the key "Roboto"; ".ttf"
                        // has its dot at 0 and would give an empty key, so it is skipped.
                        if(dotIndex <= 0) continue;
                        // "Roboto.ttf" and "Roboto.otf" share the key "Roboto", so whichever comes
                        // later in the listing replaces the earlier one.
                        fontsMap.put(fontFile.getName().substring(0, dotIndex), typeface);
                        Log.d("FontLoader", "final static String: " + fontFile.getName());
                    } catch (Exception e) {
                        Log.e("FontLoader", "Error loading font file: " + fontFile.getAbsolutePath(), e);
                    }
                }
            } else {
                Log.d("FontLoader", "No font files found in: " + fontsDir.getAbsolutePath());
            }
        } else {
            Log.e("FontLoader", "Font folder does not exist or is not a directory: " + fontsDir.getAbsolutePath());
        }

        return fontsMap;
    }
}
