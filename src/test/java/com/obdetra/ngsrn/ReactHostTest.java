package com.obdetra.ngsrn;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetra.ngsrn.module.SystemToolsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

    @Test
    public void startCreatesEveryModuleAndRoutesActivityEvents() {
        // Storage granted before, so the only permission request is the one the module makes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : new String[]{"SystemTools", "WXAPI", "WWAPI", "Face", "JCPrinter", "BCR", "ScreenRecorder"}) {
            NativeModule module = activity.getNativeModule(name);
            assertNotNull(name, module);
            assertEquals(name, module.getName());
        }
        ReactApplicationContext context = activity.getReactApplicationContext();
        assertSame(activity, context.getCurrentActivity());

        // A permission result goes to the listener that asked: scan without the camera asks for it.
        SystemToolsModule tools = (SystemToolsModule) activity.getNativeModule("SystemTools");
        JsPromise scan = new JsPromise();
        tools.scan(scan);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("camera"));

        // An activity result reaches the module's ActivityEventListener.
        activity.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertEquals("-1", scan.code);
    }

    @Test
    public void webViewFromThePackageCarriesTheBridges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getViewManager("RNCWebView").createView(activity.getReactApplicationContext());
        for (String name : new String[]{"__ELITE_JSSDK", "__EBAO_JSSDK", "mobile_obj"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
    }

    @Test
    public void destroyClearsTheCurrentActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        assertNull(activity.getReactApplicationContext().getCurrentActivity());
    }
}
