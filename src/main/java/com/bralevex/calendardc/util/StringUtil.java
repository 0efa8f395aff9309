package com.bralevex.calendardc.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Numbers take a DecimalFormat pattern: "#" rounds to a whole number, "00" pads to two digits.
     */
    public static String format(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }

    /**
     * The value as text, or the default when it is null.
     */
    public static String nvl(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * Pads on the left with padChar up to length characters: lpad("7", 2, '0') gives "07".
     */
    public static String lpad(String value, int length, char padChar) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            sb.append(padChar);
        }
        return sb.append(value).toString();
    }

    /**
     * Strips every leading and trailing copy of chars: trim(",1,2,", ",") gives "1,2".
     */
    public static String trim(String value, String chars) {
        while (!chars.isEmpty() && value.startsWith(chars)) {
            value = value.substring(chars.length());
        }
        while (!chars.isEmpty() && value.endsWith(chars)) {
            value = value.substring(0, value.length() - chars.length());
        }
        return value;
    }

    /**
     * Replaces every occurrence of find as plain text, not as a regular expression.
     */
    public static String replaceAll(String value, String find, String replacement) {
        return value.replace(find, replacement);
    }

    public static String[] toStringArray(String value, String separator) {
        return value.split(Pattern.quote(separator));
    }

    public static String upperFirstLetter(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * "country_code" gives "countryCode"; a name without underscores is returned unchanged.
     */
    public static String toCamelCase(String value) {
        String[] parts = value.split("_");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(upperFirstLetter(parts[i]));
        }
        return sb.toString();
    }

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
