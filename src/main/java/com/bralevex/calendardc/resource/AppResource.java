/*
 * Reads UTF-8 text assets in two forms: one array element per line with each backslash-n pair
 * turned into a newline, or all lines joined into one CRLF-terminated string. Both methods close
 * the reader chain in finally. After printing the stack trace they return null when opening or
 * reading fails. The class holds no state and both methods are static.
 */
package com.bralevex.calendardc.resource;

import android.content.res.AssetManager;

import com.bralevex.calendardc.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppResource {

    public AppResource() {
    }


    public static String[] readTextFile(AssetManager am, String fileName) {

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = am.open(fileName);
            isr = new InputStreamReader(is, "UTF8");
            br = new BufferedReader(isr);

            ArrayList<String> listString = new ArrayList<String>();
            String line = "";

            while ((line = br.readLine()) != null) {
                // In Java source "\\n" is the two characters backslash and n, so a line holding
                // them becomes a line with an embedded line break.
                line = StringUtil.replaceAll(line, "\\n", "\n");
                listString.add(line);
            }

            // An empty file yields an empty array, not null.
            String[] pageArr =  listString.toArray(new String[listString.size()]);

            return pageArr;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (br != null)
                    br.close();
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }




    public static String readAllTextFile(AssetManager am, String fileName) {

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = am.open(fileName);
            isr = new InputStreamReader(is, "UTF8");
            br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line = "";

            while ((line = br.readLine()) != null) {
                sb.append(line);
                // readLine drops the original terminators and every line, the last one included,
                // gets CRLF, so "a\nb" becomes "a\r\nb\r\n".
                sb.append("\r\n");
            }

            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (br != null)
                    br.close();
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }
}
