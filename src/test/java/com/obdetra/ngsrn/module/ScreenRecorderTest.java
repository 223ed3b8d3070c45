/*
 * Drives ScreenRecorderModule through the screen-capture consent result. A granted token resolves
 * start with the output path and adds a virtual display; stop resolves that path and removes the
 * display. A refused consent rejects start with code "-1", and a stop afterwards also rejects
 * because nothing is recording.
 */
package com.obdetra.ngsrn.module;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Bundle;

import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    @Test
    public void recordsAfterConsentAndRejectsRefusal() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenRecorderModule recorder = (ScreenRecorderModule) activity.getNativeModule("ScreenRecorder");
        DisplayManager displays = activity.getSystemService(DisplayManager.class);
        String path = new File(activity.getFilesDir(), "screen.mp4").getPath();

        JsPromise started = new JsPromise();
        recorder.start(path, started);
        // The system's consent screen answers with the projection token.
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // The consent request is the activity MainActivity last started for result; answering that
        // intent routes the reply back to the module.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(token));
        assertEquals(path, started.value);
        // The screen is mirrored onto the recorder's virtual display while it records.
        assertEquals(2, displays.getDisplays().length);

        JsPromise stopped = new JsPromise();
        recorder.stop(stopped);
        assertEquals(path, stopped.value);
        // Only the default display remains once the recorder releases its virtual one.
        assertEquals(1, displays.getDisplays().length);

        JsPromise refused = new JsPromise();
        recorder.start(path, refused);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled consent rejects rather than resolving a path.
        assertEquals("-1", refused.code);
        JsPromise notRecording = new JsPromise();
        recorder.stop(notRecording);
        assertEquals("-1", notRecording.code);
    }
}
