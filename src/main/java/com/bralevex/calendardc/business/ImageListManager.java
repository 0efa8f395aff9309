/*
 * Saves bitmaps as PNG files in a private app directory named by CATEGORY_IMAGE_DIR, reads them
 * back as bitmaps, and copies a folder of bundled assets into a same-named folder on external
 * storage. saveToInternalStorage and loadImageFromStorage both resolve the directory through
 * getDir, so a fileName written by one can be read by the other. copyAssets sends each asset
 * through copyFile and uses closeQuietly to release both streams on every path.
 */
package com.bralevex.calendardc.business;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.bralevex.calendardc.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageListManager {

    /**
     * Names both the private getDir directory and the folder under external storage, so the two
     * locations share a name but are different places.
     */
    private static final String CATEGORY_IMAGE_DIR = "cate_image";

    // Hàm lưu hình ảnh vào internal storage
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage, String fileName) {

        ContextWrapper cw = new ContextWrapper(context);
        // private app directory for category images
        File directory = cw.getDir(CATEGORY_IMAGE_DIR, Context.MODE_PRIVATE);
        // Tạo file hình ảnh
        File imagePath = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Any failure while opening or writing is only printed, and the method still returns
            // the directory path.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory's absolute path, not the image file's path, so callers must append
        // fileName themselves.
        return directory.getAbsolutePath();
    }

    // Hàm để tải hình ảnh từ internal storage
    public static Bitmap loadImageFromStorage(Context context, String fileName) throws Exception {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(CATEGORY_IMAGE_DIR, Context.MODE_PRIVATE);
        File file = new File(directory, fileName);
        FileInputStream fis = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            // The stream is closed whether decoding returns or throws.
            fis.close();
        }
    }

    // Hàm sao chép toàn bộ tệp trong thư mục con từ assets
    public static void copyAssets(Context context, String src) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(src);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = assetManager.open(src + "/" + filename);

                String pathExtStorageAndroid = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + CATEGORY_IMAGE_DIR;

                String pathFile = pathExtStorageAndroid + "/" + filename;

                FileUtil.forceFolderExist(pathExtStorageAndroid);

                File dir = new File(pathExtStorageAndroid);
                if (dir.exists())
                    System.out.println();

                out = new FileOutputStream(pathFile);
                copyFile(in, out);

                // Closing here flushes the output before the next file; the finally block closes
                // both streams again, which covers the paths where an exception skipped these
                // lines.
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /**
     * A null stream is ignored because it may never have been opened, and a failed close is logged
     * rather than thrown, so one bad close does not stop the other.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            Log.e("tag", "Failed to close stream.", e);
        }
    }

    // Hàm sao chép dữ liệu từ luồng vào sang luồng ra
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Writes only the count actually read, because the last chunk is usually partial: a
        // 2500-byte file is copied as 1024, 1024 and then 452 bytes.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
