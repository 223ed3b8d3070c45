package com.obdetra.ngsrn.util;

public class StringUtils {

    /**
     * True when the text is neither null nor blank.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
