package com.obdetra.ngsrn.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {

    /**
     * Dark (isDark true) or light status bar text and icons, from API 23; older systems keep the
     * default. Runs on the UI thread, as module calls arrive from elsewhere.
     */
    public static void setStatusBarTextColor(final Activity activity, final boolean isDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.runOnUiThread(() -> {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        });
    }
}
