// Stand-in for react-native-splash-screen's SplashScreen: shows a plain full-screen splash dialog.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            // No content view is set, unlike the library, which shows its launch_screen layout.
            mSplashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            mSplashDialog.setCancelable(false);
            if (!activity.isFinishing()) mSplashDialog.show();
        });
    }
}
