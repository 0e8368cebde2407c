/*
 * Encodes a string's UTF-8 bytes as Base64 on one line.
 */
package com.beldano.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编码
 */
public class Base64Util {

    /**
     * UTF-8 字节的 Base64，不换行
     */
    public static String encode(String str) {
        // A null string encodes to an empty string instead of throwing.
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
