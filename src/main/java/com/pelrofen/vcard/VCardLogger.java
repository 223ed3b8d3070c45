/*
 * Sends the vCard code's errors and warnings to the Android log, each under the tag its caller
 * passes.
 */
package com.pelrofen.vcard;

import android.util.Log;

/**
 * The vCard code's log.
 */
public final class VCardLogger {
    private VCardLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
