package com.obdetra.ngsrn;

import android.Manifest;
import android.os.Looper;

import com.pelrofen.sdk.inner.BaseAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.CardVendorServer;
import standin.PushServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start here (README): the stand-in servers on localhost, then Robolectric, the Android
 * host, creates MainApplication from the manifest and launches MainActivity; the app's log is printed.
 * Run it with: mvn -B -q test -Dtest=Start -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static {
        try {
            BackendServer.start();
            PushServer.start();
            CardVendorServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(BaseAPI.API_ROOT_SETTING, CardVendorServer.ROOT);
    }

    @Test
    public void start() throws Exception {
        // The storage permission, as a user who granted it before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(activity.getNativeModule("SystemTools") != null);
    }
}
