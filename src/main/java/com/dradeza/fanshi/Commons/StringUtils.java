/*
 * Formats a float with a DecimalFormat pattern; for example, "0.00" turns 12.5f into 12.50.
 */
package com.dradeza.fanshi.Commons;

import java.text.DecimalFormat;

public class StringUtils {

    public static String formatTwoPoint(String pattern, float value) {
        return new DecimalFormat(pattern).format(value);
    }
}
