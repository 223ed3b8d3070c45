/*
 * Exposes a JS module named "Face" whose liveness method hands its promise to
 * FaceLivenessExpActivity and starts that activity from the current one. The call returns at once,
 * and JS gets the result later when the activity resolves or rejects that promise.
 */
package com.obdetra.ngsrn.baiduai;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class FaceModule extends ReactContextBaseJavaModule {
    private static final String TAG = "FaceModule";

    public FaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<String, Object>();
    }

    @Override
    public String getName() {
        return "Face";
    }

    /**
     * 发起人脸活体检测
     */
    @ReactMethod
    public void liveness(Promise promise) {
        Log.i(TAG, "Call liveness");
        // The promise has to be stored before the launch, since the activity reads it only when it
        // reports a result.
        FaceLivenessExpActivity.promise = promise;
        Activity currentActivity = getCurrentActivity();
        Intent intent = new Intent(currentActivity, FaceLivenessExpActivity.class);
        currentActivity.startActivity(intent);
    }
}
