package com.bralevex.calendardc.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The HTTP helpers under the name some screens use; the work is done by AppUtil.
 */
public class HttpUtil {

    /**
     * The body of a GET, or null when the answer is not 200.
     */
    public static InputStream getHttpConnection(String urlString) throws IOException {
        return AppUtil.getHttpConnection(urlString);
    }

    public static String inputStreamAsString(InputStream stream) throws IOException {
        return AppUtil.inputStreamAsString(stream);
    }
}
