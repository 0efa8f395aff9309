package com.bralevex.calendardc.util;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes as Base64 text, in lines as Encrypter.doEncrypt(String) returns them.
 */
public class BASE64Encoder {

    public void encodeBuffer(byte[] data, OutputStream out) throws IOException {
        out.write(Base64.encode(data, Base64.DEFAULT));
    }
}
