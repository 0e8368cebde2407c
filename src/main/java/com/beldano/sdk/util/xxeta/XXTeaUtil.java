/*
 * Decrypts Base64 text with XXTEA. The bytes become little-endian 32-bit words and the key becomes
 * four words. decrypt reverses the rounds in place, and toBytes cuts the plaintext to the length
 * stored in the last word. Malformed Base64, a bad word count or an out-of-range length gives
 * null; empty data gives an empty string.
 */
package com.beldano.sdk.util.xxeta;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * XXTEA 解密（Base64 文本）。key 取 UTF-8 字节补 0 到 16 字节；明文长度存于最后一个字。
 */
public class XXTeaUtil {

    private static final int DELTA = 0x9E3779B9;

    /**
     * 解密 Base64 文本，失败返回 null
     */
    public static String decryptBase64StringToString(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        if (data.isEmpty()) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Decryption works on whole 32-bit words, so a byte count not divisible by four is
            // rejected; for example 18 bytes returns null.
            if (bytes.length == 0 || (bytes.length & 3) != 0) {
                return null;
            }
            byte[] plain = toBytes(decrypt(toInts(bytes), keyInts(key)));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int[] keyInts(String key) {
        // Keys longer than 16 UTF-8 bytes are cut and shorter ones are zero-padded, giving exactly
        // four words.
        return toInts(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // A single word is returned without running any rounds.
        if (n < 1) {
            return v;
        }
        // The round count falls as the data grows: 2 words give 6 + 52/2 = 32 rounds, and 14 words
        // give 6 + 3 = 9.
        int z, y = v[0], sum, e, p, q = 6 + 52 / (n + 1);
        // Starts from the sum the encryption ended with and subtracts DELTA once per round until
        // it reaches zero. Int overflow is part of the arithmetic.
        sum = q * DELTA;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    /**
     * 小端字序
     */
    private static int[] toInts(byte[] data) {
        int[] result = new int[(data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1];
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i/4 at bit 8*(i%4), so bytes 01 02 03 04 become the word
            // 0x04030201.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    /**
     * 按最后一个字记录的长度截取，长度不合法返回 null
     */
    private static byte[] toBytes(int[] data) {
        int n = (data.length << 2) - 4;
        int m = data[data.length - 1];
        // For 5 words, n is 16 and only a stored length from 13 to 16 is accepted. Anything
        // outside that range means a wrong key or damaged data.
        if (m < n - 3 || m > n) {
            return null;
        }
        byte[] result = new byte[m];
        for (int i = 0; i < m; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
