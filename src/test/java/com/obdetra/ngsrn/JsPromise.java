package com.obdetra.ngsrn;

import android.os.Looper;

import com.facebook.react.bridge.Promise;

import static org.robolectric.Shadows.shadowOf;

/** A JavaScript promise as the bridge hands it to a module: it keeps how it was settled. */
public class JsPromise implements Promise {
    public volatile boolean settled;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable error;

    @Override public void resolve(Object value) { this.value = value; settled = true; }
    @Override public void reject(String code, String message) { this.code = code; this.message = message; settled = true; }
    @Override public void reject(String code, Throwable throwable) { this.code = code; this.error = throwable; settled = true; }
    @Override public void reject(Throwable throwable) { this.error = throwable; settled = true; }

    /** Runs the main looper until the promise settles or the seconds pass; true when settled. */
    public boolean await(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!settled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return settled; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return settled;
    }
}
