/*
 * Does double arithmetic through BigDecimal, so decimal inputs don't pick up binary rounding
 * error.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算
 */
public class BigDecimalUtil {

    /**
     * Double.toString keeps the short decimal form, so mul(0.1, 3) gives 0.3 rather than
     * 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * v1 / v2，保留 scale 位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Example: div(2, 3, 2) rounds 0.666… half up to 0.67; a v2 of 0 throws
        // ArithmeticException.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subDouble(double v1, double v2) {
        // subDouble(1.0, 0.9) gives 0.1, with no binary error.
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
