package com.obdetra.ngsrn.util;

public class NumberUtils {

    /**
     * Parses a decimal int; null, blank or malformed text gives 0.
     */
    public static int parseInt(String value) {
        if (value == null) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
