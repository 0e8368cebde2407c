/*
 * Trims trailing zeros and a bare trailing dot from decimal number strings for display.
 */
package com.beldano.sdk.util;

/**
 * 金额等数字字符串的显示处理
 */
public class StringZipUtil {

    /**
     * 去掉小数末尾多余的 0 和小数点，如 "12.50" → "12.5"，"12.0" → "12"
     */
    public static String checkPoint(String num) {
        // Without a dot, trailing zeros are significant, so "100" stays "100".
        if (num == null || num.indexOf('.') < 0) {
            return num;
        }
        String s = num.replaceAll("0+$", "");
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
