package com.aliyun.vodplayer.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Base64 与 MD5 编码
 */
public class EncodeUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64 of the UTF-8 bytes, in the default form (with line breaks every 76 characters).
     */
    public static String getBase64(String str) {
        return Base64.encodeToString(str.getBytes(UTF_8), Base64.DEFAULT);
    }

    /**
     * The UTF-8 text decoded from Base64; null for null or invalid input.
     */
    public static String getDecodeBase64(String str) {
        if (str == null) {
            return null;
        }
        try {
            // DEFAULT decoding accepts the line breaks that getBase64 adds, so the two round-trip.
            return new String(Base64.decode(str, Base64.DEFAULT), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255, so -1 prints as ff, and %02x pads 10 to
                // 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is a required algorithm on Java platforms, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
