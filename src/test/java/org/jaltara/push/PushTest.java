/*
 * Robolectric tests for the app's push start and the handling of notification clicks. A local push
 * server, started once for the class, records the device registrations the app posts. `startOn`
 * fakes a maker, a MIUI version and a fresh `ANDROID_ID`, then runs the app's private `initMPush`.
 * `registered` polls the server until that device appears with the expected provider. The click
 * tests broadcast a Xiaomi push "clicked" intent. They then check whether `MainActivity` is
 * launched and whether the message reaches JavaScript through `SystemToolsModule`.
 */
package org.jaltara.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;
import com.obdetra.ngsrn.MainApplication;
import com.obdetra.ngsrn.module.SystemToolsModule;
import com.obdetra.ngsrn.push.PushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import standin.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Static, so every test and every simulated device in the class posts to the same server.
     */
    private static PushServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PushServer.start();
    }

    @Before
    public void noMessage() {
        // The stored message is static, so each test starts with none.
        PushMessage.current = null;
    }

    /** Makes this a new device of the maker (MIUI when miui is set) and runs the app's push start on it. */
    private String startOn(String manufacturer, String miui) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowSystemProperties.override("ro.miui.ui.version.name", miui);
        // `nanoTime` makes every call a distinct device, so a match can only come from this start.
        String id = manufacturer + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        // `initMPush` is private, so it is reached by reflection and invoked on the application.
        Method initMPush = MainApplication.class.getDeclaredMethod("initMPush");
        initMPush.setAccessible(true);
        initMPush.invoke(app);
        return id;
    }

    private static Map<String, String> registered(String deviceUid, String provider) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, running main-looper work on each pass, since
        // registration completes asynchronously.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map<String, String> device : server.devices()) {
                if (Objects.equals(deviceUid, device.get("deviceuid")) && provider.equals(device.get("pushProvider"))) return device;
            }
        }
        throw new AssertionError("no " + provider + " registration of " + deviceUid + " in " + server.devices());
    }

    private void clickXiaomiNotification() {
        // Addressed to the app's own package so only its receiver gets it.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, "clicked")
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushMessage("Order 7", "shipped", Collections.singletonMap("orderId", "7"))));
        // Runs the queued receiver work before the test inspects its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDeviceKindRegistersItsChannelWithThePushServer() throws Exception {
        // The app's own start on this plain device chose JPush (a device without an id posts it empty).
        String plainId = Objects.toString(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), "");
        Map<String, String> plain = registered(plainId, "jpush");
        assertEquals("53", plain.get("appversion"));
        assertEquals("android", plain.get("platform"));
        assertEquals(Build.MODEL, plain.get("devicemodel"));
        assertTrue(plain.get("devicetoken").length() > 0);

        // A MIUI version name makes the app register with "xiaomi"; an empty one on "HUAWEI" leads
        // to "huawei".
        registered(startOn("Xiaomi", "V14"), "xiaomi");
        registered(startOn("HUAWEI", ""), "huawei");
    }

    @Test
    public void clickLaunchesTheAppAndJavaScriptGetsTheMessageOnce() throws Exception {
        startOn("Xiaomi", "V14");
        clickXiaomiNotification();

        // The app was not running: its launch intent starts it.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Starting the activity from that very intent lets JavaScript pick up the stored message.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        SystemToolsModule tools = (SystemToolsModule) activity.getNativeModule("SystemTools");
        JsPromise first = new JsPromise();
        JsPromise again = new JsPromise();
        tools.getPushMessage(first);
        tools.getPushMessage(again);
        JSONObject message = new JSONObject((String) first.value);
        assertEquals("Order 7", message.getString("title"));
        assertEquals("shipped", message.getString("content"));
        assertEquals("7", message.getJSONObject("extras").getString("orderId"));
        // The message is handed out once; the second read resolves an empty string.
        assertEquals("", again.value);
    }

    @Test
    public void clickWhileTheAppIsOnTopStoresNothing() throws Exception {
        startOn("Xiaomi", "V14");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // With `MainActivity` as the top activity, the click neither stores a message nor starts
        // anything.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        clickXiaomiNotification();

        assertNull(PushMessage.current);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
