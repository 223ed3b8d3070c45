/*
 * Tests the face liveness flow: the detector configuration present at app start, and the
 * FaceModule promise that FaceLivenessExpActivity settles. launch calls liveness, takes the intent
 * MainActivity started and builds the activity from it, so each case has its own screen bound to
 * its own promise. A completed detection resolves code 1 with the best image; with no camera
 * frames, the activity's timeout resolves code -1 with a message.
 */
package com.obdetra.ngsrn.baiduai;

import android.content.Intent;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.facebook.react.bridge.WritableMap;
import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    @Test
    public void startConfiguresThreeDistinctActions() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // A set size of 3 means the liveness list holds three actions with none repeated.
        assertEquals(3, new HashSet<>(config.getLivenessTypeList()).size());
    }

    @Test
    public void livenessResolvesTheImageOrTheTimeout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FaceModule face = (FaceModule) main.getNativeModule("Face");

        JsPromise passed = new JsPromise();
        FaceLivenessExpActivity activity = launch(main, face, passed);
        HashMap<String, String> images = new HashMap<>();
        // The encoded image string passes through unchanged, so the resolved image must equal it.
        images.put("bestImage0", "aW1hZ2U=");
        activity.onLivenessCompletion(FaceStatusEnum.OK, "ok", images);
        Map<String, Object> result = ((WritableMap) passed.value).toHashMap();
        assertEquals(1, result.get("code"));
        assertEquals("aW1hZ2U=", result.get("image"));
        // Settling the promise also finishes the liveness screen.
        assertTrue(activity.isFinishing());

        // No camera frames: nothing settles before the detector's time, then the timeout does.
        JsPromise timedOut = new JsPromise();
        activity = launch(main, face, timedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(timedOut.settled);
        // idleFor advances the looper's fake clock, so the minute passes at once and fires the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        result = ((WritableMap) timedOut.value).toHashMap();
        assertEquals(-1, result.get("code"));
        assertEquals("采集超时", result.get("message"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Asserts that liveness started FaceLivenessExpActivity, then builds the activity from that
     * very intent so the extras the module set reach it.
     */
    private static FaceLivenessExpActivity launch(MainActivity main, FaceModule face, JsPromise promise) {
        face.liveness(promise);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FaceLivenessExpActivity.class, started).setup().get();
    }
}
