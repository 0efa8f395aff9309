/*
 * Downloads an archive for a widget code into dcwidget/<code> under the app's files directory and
 * unpacks it there. It records in the parameter table where the widget definition and its folder
 * are. When a widget id is given, it also records which code that widget uses. download returns
 * "Success" only when every step ran, and "fail" on a non-200 reply, on a folder that cannot be
 * created, or on any exception. The streams and the connection are released in finally on every
 * path.
 */
package com.bralevex.calendardc.services;

import android.content.Context;
import android.util.Log;

import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.util.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DCWidgetDownloadService {
    public DCWidgetDownloadService(Context c, String fileUrl, String fileName, String widgetCode, Integer widgetId){
        this.context = c;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.widgetCode = widgetCode;
        this.widgetId = widgetId;
    }

    public String download() {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                // widgetCode becomes a path segment, so the code "abc" gives
                // <filesDir>/dcwidget/abc.
                String folderPath = "dcwidget/"+widgetCode;
                java.io.File folder = new java.io.File(context.getFilesDir(), folderPath);

                if (!folder.exists())
                    if  (!folder.mkdirs()) return "fail";

                java.io.File file = new java.io.File(folder, fileName);

                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();

                // The streams are closed before unpacking so the archive is fully written; closing
                // them again in finally has no effect.
                inputStream.close();
                outputStream.close();

                ZipExtractor.unpackZip(this.context, file.getAbsolutePath(), folder.getAbsolutePath());

                ApParamDao apparamDao = new ApParamDao(this.context);
                // The definition path expects <code>.wid at the archive's top level; for code
                // "abc" this stores path_abc = <folder>/abc.wid.
                apparamDao.updateParam("widgetdc", "path_" + widgetCode, folder.getAbsolutePath()+"/"+widgetCode+".wid");
                apparamDao.updateParam("widgetdc", "folder_" + widgetCode, folder.getAbsolutePath());

                // A null widgetId skips the widget-to-code mapping; the field default of 0 is
                // always replaced by the constructor argument.
                if (widgetId != null){
                    apparamDao.updateParam("widgetdc", "widget_" + widgetId, widgetCode);
                }

            } else {
                Log.e("FileDownloader", "Server returned HTTP response code: " + responseCode);
                return "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();

            return "fail";
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null) connection.disconnect();
        }
        return "Success";
    }

    public void afterDownloading() {

    }

    /**
     * Close errors are swallowed so they do not change the download result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (java.io.IOException ignored) {
        }
    }

    private final Context context;
    private String fileUrl="";
    private String fileName="";
    private String widgetCode="";
    private Integer widgetId=0;
}
