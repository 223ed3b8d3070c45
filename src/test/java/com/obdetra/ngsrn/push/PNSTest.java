/*
 * Robolectric tests for what a notification click does, depending on where the app's task sits in
 * the recent-task list. Each test clears the shared `PushMessage.current` and arranges a fake task
 * list with `appTaskAt`. It then calls `PNS.onMessageClicked` and checks two things: the stored
 * message, and whether an activity was started.
 */
package com.obdetra.ngsrn.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obdetra.ngsrn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PNSTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's task at the given place in the recent-task list (0: on top), behind another app's. */
    private void appTaskAt(int place) {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.baseActivity = new ComponentName(app, MainActivity.class);
        // Our task carries only a baseActivity and the other task only a topActivity. Place 0
        // lists ours first; any other value lists it second.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(place == 0 ? Arrays.asList(ours, other) : Arrays.asList(other, ours));
    }

    @Test
    public void clickWhileTheAppIsBehindBringsMainActivityForward() {
        // `PushMessage.current` is static and outlives a single test, so it is cleared before the
        // click.
        PushMessage.current = null;
        appTaskAt(1);
        PNS.onMessageClicked(app, "Order 8", "paid", Collections.<String, String>emptyMap());

        assertEquals("{\"title\":\"Order 8\",\"content\":\"paid\",\"extras\":{}}", PushMessage.current.toJSON());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal exactly this pair, so any extra flag on the start intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    }

    @Test
    public void onHuaweiUiAClickWhileOnTopIsStillStored() {
        PushMessage.current = null;
        ShadowBuild.setManufacturer("HUAWEI");
        appTaskAt(0);
        // Null content and extras are accepted here. On this maker the message is still kept while
        // the app is on top, even though no activity is started.
        PNS.onMessageClicked(app, "Order 9", null, null);

        assertNotNull(PushMessage.current);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
