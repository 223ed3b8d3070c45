/*
 * Hosts the React Native root component "ngsrn" behind a splash screen and ties Android lifecycle
 * events to the app's services. Creation shows the splash, asks for storage, notification and
 * (outside store builds) install permissions, and runs the server update check once storage access
 * is settled. Resume clears the launcher badge and the stored badge count. Configuration changes
 * are rebroadcast, back presses are passed on to the web view config, and every resource lookup is
 * forced back to default configuration values.
 */
package com.obdetra.ngsrn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.obdetra.ngsrn.manager.PermissionManager;
import com.obdetra.ngsrn.manager.VerifyAndUpdateManager;
import com.obdetra.ngsrn.util.ResourceUtils;
import com.obdetra.ngsrn.util.SqliteUtils;
import com.obdetra.ngsrn.util.StatusBarUtils;
import com.obdetra.ngsrn.webview.AdvancedWebViewConfig;
import com.facebook.react.ReactActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash and the status bar text color are set before super.onCreate, so they apply
        // before React starts loading the JS bundle.
        SplashScreen.show(this);
        StatusBarUtils.setStatusBarTextColor(this, false);
        super.onCreate(savedInstanceState);
        // The update check runs here only when the storage check returns 0; otherwise the same
        // check runs from onRequestPermissionsResult once request REQUEST_EXTERNAL_STORAGE is granted.
        if(PermissionManager.verifyStoragePermissions(this) == 0) new VerifyAndUpdateManager(this).check(getResources().getString(R.string.serverAddr) + getResources().getString(R.string.serverName), false);
        PermissionManager.checkNotificationPermission(this);
        // 非应用商店版本校验apk安装权限
        if(!ResourceUtils.getBooleanResourceValue(getResources(), R.bool.appStore)) PermissionManager.checkInstallUnknownAppSourcePermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is only touched on launchers that support counters; saving 0 keeps the count
        // stored in SQLite in step with the cleared icon.
        if(ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
            ShortcutBadger.removeCount(getApplicationContext());
            SqliteUtils.getInstance(getApplicationContext()).saveBadge(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionManager.REQUEST_EXTERNAL_STORAGE:
                // Only the first grant result is checked; an empty array, as from a cancelled
                // request, skips the update check.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) new VerifyAndUpdateManager(this).check(getResources().getString(R.string.serverAddr) + getResources().getString(R.string.serverName), false);
                break;
            default :
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Receivers registered for the action "onConfigurationChanged" get the new Configuration
        // as the "newConfig" extra, since it is Parcelable.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The normal back handling runs first, then the web view config is told about the press.
        AdvancedWebViewConfig.onBackPressed();
    }

    /**
     * 重置为默认配置，避免系统字体缩放影响界面
     */
    @Override
    public Resources getResources() {
        // This runs on every call, including the string lookups in onCreate, so the defaults (font
        // scale 1) are applied again each time resources are read.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the intent that first
        // launched the activity, not the newest one.
        setIntent(intent);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JS side, or React Native cannot find the
        // root to mount.
        return "ngsrn";
    }
}
