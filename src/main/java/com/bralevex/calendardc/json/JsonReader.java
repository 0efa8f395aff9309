/*
 * Fetches a URL's body and parses it as one JSON object: readJsonFromUrl opens the stream, decodes
 * it as UTF-8, drains it through readAll into a String, then hands the text to JSONObject.
 */
package com.bralevex.calendardc.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // Reader.read returns one UTF-16 unit (0 to 65535) or -1 at the end, so the cast to char
        // keeps each unit intact.
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            // Closing in finally releases the stream even when reading or parsing throws.
            is.close();
        }
    }
}
