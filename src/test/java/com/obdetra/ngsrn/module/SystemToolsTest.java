/*
 * Tests SystemToolsModule as MainActivity hosts it: QR scanning with and without camera
 * permission, the config read from resources, the Referer header for web views, the settings jump,
 * the status bar text colour and resetting the launch intent. Each test launches a fresh activity
 * in start. The helpers answer as the system would: started finds a for-result launch by request
 * code, answerPermissions replies to the permission dialog, and answerScan runs the scanning
 * screen on a picture file and returns its result.
 */
package com.obdetra.ngsrn.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.ScanActivity;
import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;
import com.obdetra.ngsrn.MainApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {
    private MainActivity activity;
    private SystemToolsModule tools;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tools = (SystemToolsModule) activity.getNativeModule("SystemTools");
    }

    /** The next activity MainActivity started for the request code, or null. */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null && next.requestCode != requestCode) ;
        return next;
    }

    /** Answers the activity's next permission request as the system's dialog does. */
    private void answerPermissions(int result) {
        Intent ask;
        // Skips started activities until the permission dialog intent. A pending request must
        // exist, or ask becomes null and getAction throws.
        do ask = shadowOf(activity).getNextStartedActivity();
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.getAction()));
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same result, for example two PERMISSION_DENIED for
        // the storage pair.
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs the scanning screen on the camera's picture (null: it sees nothing) and returns its answer. */
    private void answerScan(String picture) {
        ShadowActivity.IntentForResult scan = started(200);
        // The picture path goes in as the frame extra; with null the screen finds no code and ends
        // cancelled.
        Intent intent = new Intent(scan.intent).putExtra(ScanActivity.EXTRA_FRAME, picture);
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, intent).create().get();
        // The screen's result code and data are delivered under the original scan intent, so the
        // module's result handling receives them.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String qrPicture(String text) throws Exception {
        // A 240 by 240 matrix drawn one pixel per cell, black for set cells and white otherwise,
        // then written as a PNG temp file.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", file);
        return file.getPath();
    }

    @Test
    public void scanWithCameraResolvesTheCodeAndRejectsACancel() throws Exception {
        // With CAMERA already granted, scan opens the scanning screen directly under request code
        // 200.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JsPromise read = new JsPromise();
        tools.scan(read);
        answerScan(qrPicture("https://127.0.0.1/order/42"));
        assertEquals("https://127.0.0.1/order/42", read.value);
        // Coming back from the settings page afterwards leaves the settled scan alone.
        tools.jumpToSetting();
        // Request code 0 is the settings page; its cancelled return must not reject the already
        // resolved scan.
        shadowOf(activity).receiveResult(started(0).intent, Activity.RESULT_CANCELED, null);
        assertNull(read.code);

        JsPromise cancelled = new JsPromise();
        tools.scan(cancelled);
        answerScan(null);
        // A screen that saw nothing rejects with code "-1" and the message Canceled.
        assertEquals("-1", cancelled.code);
        assertEquals("Canceled", cancelled.message);
    }

    @Test
    public void scanWithoutCameraAsksThenToastsOnDenialAndScansOnGrant() {
        answerPermissions(PackageManager.PERMISSION_DENIED); // the storage request of the launch
        JsPromise promise = new JsPromise();
        tools.scan(promise);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // MainActivity answers request 1 (storage) with the update check: the camera's must differ.
        assertNotEquals(1, asked.requestCode);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // After a denial the module shows a toast and opens no scanning screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot visit camera"));
        assertNull(started(200));

        tools.scan(promise);
        // Scanning again asks again, and this time a grant leads straight to the scanning screen.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertNotNull(started(200));
    }

    @Test
    public void getConfigResolvesTheResourceSettings() throws Exception {
        JsPromise config = new JsPromise();
        tools.getConfig(config);
        JSONObject json = new JSONObject((String) config.value);
        // The config JSON has exactly 13 keys; the server address and push URL point at local
        // ports 18080 and 18081, with https off.
        assertEquals(13, json.length());
        assertEquals("http://127.0.0.1:18080/", json.getString("serverAddr"));
        assertEquals("ngsrn", json.getString("serverName"));
        assertEquals("http://127.0.0.1:18081", json.getString("pnsUrl"));
        assertFalse(json.getBoolean("https"));
    }

    @Test
    public void refererSettingsStatusBarAndResetUrl() {
        tools.setTenpayReferer("https://127.0.0.1/pay");
        WebView webView = (WebView) ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getViewManager("RNCWebView").createView(activity.getReactApplicationContext());
        webView.loadUrl("https://127.0.0.1/pay/order/42");
        // A page below the address given to setTenpayReferer, loaded in a web view from the
        // RNCWebView manager, carries that address as its Referer.
        assertEquals("https://127.0.0.1/pay", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        tools.jumpToSetting();
        assertEquals(Settings.ACTION_SETTINGS, started(0).intent.getAction());

        View decor = activity.getWindow().getDecorView();
        tools.setStatusBarTextColor(true);
        // The status bar change is applied on the main thread, so the looper is idled before the
        // decor flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        tools.setStatusBarTextColor(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ngsrn://order/42")));
        JsPromise reset = new JsPromise();
        tools.resetURL(reset);
        // resetURL replaces the deep-link intent with a main-action intent and resolves true.
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        assertEquals(true, reset.value);
    }
}
