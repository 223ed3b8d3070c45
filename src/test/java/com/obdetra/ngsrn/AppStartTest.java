/*
 * Robolectric tests that drive the app's launch against a local BackendServer. They cover the
 * update offer, the APK download and its install intent, the storage permission that gates the
 * integrity check, the exit on a refused integrity check, the no-update toast, the badge reset,
 * the font scale, the configuration broadcast and crash reporting. Each test sets backend keys,
 * launches MainActivity, then pumps the main looper through await until background work shows a
 * visible result. Process-wide caches in FileProvider and ShortcutBadger are cleared so one test's
 * state does not leak into the next.
 */
package com.obdetra.ngsrn;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.FileProvider;

import com.obdetra.ngsrn.manager.CrashHandler;
import com.obdetra.ngsrn.manager.DownloadService;
import com.obdetra.ngsrn.module.SystemToolsModule;
import com.obdetra.ngsrn.util.SqliteUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;
    /**
     * Reset in setUp and again in tearDown, so keys one test sets, such as androidVersion or
     * androidCrc, never reach another test.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start();
        backend.reset();
        // With external storage mounted, the download target under getExternalStorageDirectory can
        // be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots per process; here each test has its own storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() throws Exception {
        backend.reset();
    }

    /** Runs main-thread work until the background work (AsyncTask, download) has led to done; at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of idle plus a 20 ms sleep give the 10 s limit. The condition is checked
        // after each idle, so results that background threads post back to the main thread have
        // run before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Counts the app's log lines under its package tag that start with the prefix. The tests use
     * it to see whether, and how often, the integrity check ran.
     */
    private static long logged(String prefix) {
        return ShadowLog.getLogsForTag("com.obdetra.ngsrn").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /**
     * Both storage permissions are granted before launch, so MainActivity goes straight on to the
     * backend check instead of stopping at its permission request.
     */
    private MainActivity startWithStorage() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The backend reports version 54 as the newer one. Its apkFile is the test's own package
        // code file, so the downloaded bytes can be compared with that file.
        backend.set("androidVersion", "54");
        backend.set("apkFile", app.getPackageCodePath());
        // Allows the app to request package installs, so the flow can reach the install intent
        // that the test waits for.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = startWithStorage();
        // The dialog appears only after the background version check returns, so the looper is
        // pumped until it is shown.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_update_info), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda stores it in a
        // one-element array; a captured local would have to be effectively final.
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertInstallsDownloadedApk(install[0]);
    }

    @Test
    public void downloadServiceDownloadsInBackgroundThenInstalls() throws Exception {
        backend.set("apkFile", app.getPackageCodePath());
        // The URL uses the backend's port 18080, and the save path matches the file that
        // assertInstallsDownloadedApk reads.
        Intent start = new Intent(app, DownloadService.class).putExtra("apk_url", "http://127.0.0.1:18080/ngsrn/download/ngsrn.apk")
                .putExtra("apk_name", "ngsrn.apk").putExtra("save_path", Environment.getExternalStorageDirectory() + "/Download");
        // Flags 0 and start id 1. The service starts the install from the application context, so
        // shadowOf(app) is polled rather than an activity.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertInstallsDownloadedApk(install[0]);
    }

    /**
     * Shared by both download paths. It checks for a VIEW intent with the APK MIME type, a
     * FileProvider content URI with read permission granted, and a saved file whose bytes equal
     * the served package code file.
     */
    private void assertInstallsDownloadedApk(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // This URI is built from this test's storage folder because setUp cleared FileProvider's
        // cached roots.
        assertEquals("content://com.hdib.ngsrn.provider/external/Download/ngsrn.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/ngsrn.apk");
        assertArrayEquals(Files.readAllBytes(new File(app.getPackageCodePath()).toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void storageRequestRunsTheCheckOnlyWhenGranted() throws Exception {
        // No permissions are granted here, so launching makes MainActivity request them with code
        // 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
        // A denial of both permissions must not start the integrity check, so zero lines with that
        // prefix are logged.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(0, logged("Check app integrity"));
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(1, logged("Check app integrity"));
        // After the grant the check runs exactly once; await then waits for the log line holding
        // the backend's answer.
        await(() -> logged("返回值code：1") == 1);
    }

    @Test
    public void refusedIntegrityFinishesTheApp() throws Exception {
        // Setting androidCrc on the backend drives the refused-integrity path this test is named
        // for.
        backend.set("androidCrc", "1");
        // -1 means no exit was attempted yet; checkExit overwrites it with the status.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The app ends with System.exit(0): it is stopped there and recorded, the JVM goes on.
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so only exits are intercepted and
            // other runtime checks do not fail the test.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MainActivity activity = startWithStorage();
            // The exit attempt follows the background integrity reply, so the test waits for it.
            await(() -> exitStatus[0] != -1);
            assertTrue(activity.isFinishing());
        } finally {
            // Restored in finally, so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(previous);
        }
        // The recorded status is checked only after the original manager is back in place.
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void upgradeWithoutNewerVersionToastsNoUpdate() throws Exception {
        // Nothing newer is set on the backend after the reset, so upgrade must answer with the
        // no-update toast.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SystemToolsModule) activity.getNativeModule("SystemTools")).upgrade("http://127.0.0.1:18080/ngsrn");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.app_update_no), ShadowToast.getTextOfLatestToast());
        // No update dialog may be shown next to the toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resumeConfigurationFontScaleAndNewIntent() {
        // A launcher that takes badge updates makes badges supported; ShortcutBadger keeps its
        // first answer per process, so it is asked afresh.
        ReflectionHelpers.setStaticField(ShortcutBadger.class, "sIsBadgeCounterSupported", null);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // A stored count of 5 lets the test see the launch reset the badge to 0.
        SqliteUtils.getInstance(app).saveBadge(5);
        // The system font scale is 2, yet the activity's configuration must come out as exactly 1
        // (delta 0).
        RuntimeEnvironment.setFontScale(2f);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            try (Cursor c = SqliteUtils.getInstance(app).getReadableDatabase().rawQuery("SELECT count FROM badge", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(0, c.getInt(0));
            }
            assertEquals(1f, controller.get().getResources().getConfiguration().fontScale, 0f);

            Configuration landscape = new Configuration(app.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // The activity must rebroadcast a landscape change under the action
            // onConfigurationChanged, carrying the new configuration in the newConfig extra.
            controller.configurationChange(landscape);
            Intent broadcast = shadowOf(app).getBroadcastIntents().stream().filter(i -> "onConfigurationChanged".equals(i.getAction())).findFirst().orElse(null);
            assertNotNull(broadcast);
            assertEquals(Configuration.ORIENTATION_LANDSCAPE, ((Configuration) broadcast.getParcelableExtra("newConfig")).orientation);

            Intent push = new Intent(Intent.ACTION_VIEW);
            controller.newIntent(push);
            // The same Intent object must come back, so the new intent becomes the activity's own.
            assertSame(push, controller.get().getIntent());
        } finally {
            // Cleared again so the next test's ShortcutBadger does not reuse this test's answer.
            ReflectionHelpers.setStaticField(ShortcutBadger.class, "sIsBadgeCounterSupported", null);
        }
    }

    @Test
    public void mainThreadExceptionReachesCrashHandler() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SystemToolsModule) activity.getNativeModule("SystemTools")).mockThrowException("mock crash");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app's startup must have installed CrashHandler as the process-wide default handler.
        assertTrue(handler instanceof CrashHandler);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("no exception on the main thread");
        } catch (RuntimeException e) {
            // The main looper ends with the exception; the runtime hands it to the default handler.
            handler.uncaughtException(Thread.currentThread(), e);
        }
        // CrashHandler must leave exactly one report under files/crash containing the exception
        // text, then kill the process, which ShadowProcess records.
        File[] reports = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("RuntimeException: mock crash"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
