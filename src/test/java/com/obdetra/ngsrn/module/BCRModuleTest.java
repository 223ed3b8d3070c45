/*
 * Runs the card recognizer module inside MainActivity against CardVendorServer. The server's root
 * goes into a system property before launch, so the SDK sends its requests there. A generated
 * vCard picture is passed by path. The promise must be rejected with the SDK's init-key error code
 * as text and no value, which is how a refused licence reaches JavaScript.
 */
package com.obdetra.ngsrn.module;

import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.inner.BaseAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.CardVendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BCRModuleTest {

    @Test
    public void recognizeFromJavaScriptRejectsWithTheRefusedLicence() throws Exception {
        CardVendorServer.start();
        System.setProperty(BaseAPI.API_ROOT_SETTING, CardVendorServer.ROOT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File card = com.pelrofen.sdk.BCRSDKTest.card(activity.getCacheDir(), com.pelrofen.sdk.BCRSDKTest.VCARD, 0);
        JsPromise promise = new JsPromise();
        ((BCRModule) activity.getNativeModule("BCR")).recognize(card.getPath(), promise);
        // recognize replies off the main thread; await pumps the looper for up to 5 s until the
        // promise settles.
        assertTrue(promise.await(5));
        assertEquals(String.valueOf(BCRSDK.SDK_INIT_KEY_ERROR), promise.code);
        assertNull(promise.value);
    }
}
