package org.jaltara.push.utils;

/**
 * The push library's log, under one tag prefix so its lines can be filtered together.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d("WDPush." + tag, msg);
    }
}
