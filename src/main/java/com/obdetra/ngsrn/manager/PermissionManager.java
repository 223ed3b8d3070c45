package com.obdetra.ngsrn.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.obdetra.ngsrn.R;

public class PermissionManager {

    /** The request code MainActivity.onRequestPermissionsResult answers with the update check. */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static final int REQUEST_INSTALL_UNKNOWN_APP = 2;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 0 when storage may already be written; otherwise asks for it (request 1) and returns 1.
     */
    public static int verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        return REQUEST_EXTERNAL_STORAGE;
    }

    /**
     * When the app's notifications are switched off, offers the app's notification settings.
     */
    public static void checkNotificationPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.areNotificationsEnabled()) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_exception_title)
                .setMessage("通知权限未开启，将收不到推送消息")
                .setPositiveButton(R.string.app_setting_btn, (dialog, which) -> {
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                    }
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.app_update_cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * From API 26 an apk may be installed only when the user allowed this app as a source; when
     * not yet allowed, opens that setting for this app.
     */
    public static void checkInstallUnknownAppSourcePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (activity.getPackageManager().canRequestPackageInstalls()) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_INSTALL_UNKNOWN_APP);
    }
}
