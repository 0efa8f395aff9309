/*
 * Loads a key=value text asset into a map once, in the constructor, and answers lookups from it,
 * optionally filling placeholders. Lines are read as UTF-8. Blank lines, lines starting with ;,
 * //, \, # or --, and lines with no '=' after the first character are skipped. A read error ends
 * loading without notice and keeps the entries read so far.
 */
package com.bralevex.calendardc.resource;

import android.content.res.AssetManager;

import com.bralevex.calendardc.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AppDictionary {

    public AppDictionary(AssetManager am, String fileName) {

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {

            is = am.open(fileName);
            isr = new InputStreamReader(is, "UTF8");
            br = new BufferedReader(isr);

            String strLine = null;

            while ((strLine = br.readLine()) != null) {

                if (strLine.length() <= 0)
                    continue;

                if (strLine.startsWith(";"))
                    continue;

                if (strLine.startsWith("//"))
                    continue;

                if (strLine.startsWith("\\"))
                    continue;

                // indexOf gives -1 when there is no '=' and 0 when the key would be empty, so both
                // cases are dropped here.
                if (strLine.indexOf("=") <= 0)
                    continue;

                if (strLine.startsWith("#"))
                    continue;

                if (strLine.startsWith("--"))
                    continue;

                int intEquaPos = strLine.indexOf("=");
                // Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c". A
                // later line with the same key overwrites the earlier value.
                String strKey = strLine.substring(0, intEquaPos);
                String strValue = strLine.substring(intEquaPos+1);

                try {
                    dicHash.put(strKey,strValue.replace("\\n", "\n") );
                    // Quan trọng là phải replace trường hợp đặt trong từ điển
                    // là "\n" thành ký tự xuống hàng

                } catch (Exception e) {
                }
            }

        } catch (Exception ex) {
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
    }


    /**
     * A missing key yields null from the map, which is passed to nvl with an empty-string default.
     */
    public String getValue(String strKey) {

        try {
            return StringUtil.nvl(dicHash.get(strKey),"");
        } catch (Exception e) {
            return "";

        }
    }

    //------------Xử lý kết quả, thay thế một param khi có tham số
    public String getValue(String strKey, String strParam) {

        try {
            String strParams =StringUtil.nvl(dicHash.get(strKey),"");

            // Substitutes strParam for the %param% placeholder in the stored text; a missing key
            // gives an empty template and so an empty result.
            return StringUtil.replaceAll(strParams, "%param%", strParam);

        } catch (Exception e) {
            return "";

        }
    }


    //------------Xử lý kết quả, thay thế hai param khi có tham số
    public String getValue(String strKey, String strParam1, String strParam2) {

        try {

            String strParams = StringUtil.nvl(dicHash.get(strKey),"");

            // %param1% is replaced before %param2%, so if strParam1 itself contains "%param2%",
            // that text is also replaced in the second step.
            strParams = StringUtil.replaceAll(strParams, "%param1%", strParam1);
            strParams = StringUtil.replaceAll(strParams, "%param2%", strParam2);

            return strParams;

        } catch (Exception e) {
            return "";

        }
    }



    /**
     * Filled only by the constructor; keys and values are the raw text on either side of the first
     * '='.
     */
    private HashMap<String,String> dicHash = new HashMap<String,String>();

}
