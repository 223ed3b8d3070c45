// Stand-in for the Baidu face SDK's liveness screen (camera preview and detector). No camera frames reach it
// here, so, as on a device where no face is shown, the session ends with the detect timeout after its time.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    private static final String TAG = "FaceLivenessActivity";
    /** How long the detector waits for a face before it gives up. */
    public static final long DETECT_TIME_MS = 15000;

    /** True once the liveness actions were all passed. */
    protected boolean mIsCompletion = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDetectTimeout = new Runnable() {
        @Override
        public void run() {
            onLivenessCompletion(FaceStatusEnum.Error_DetectTimeout, "no face detected", new HashMap<>());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        Log.i(TAG, "liveness " + config.getLivenessTypeList() + (config.isLivenessRandom() ? " in random order" : "")
                + ", licence " + FaceSDKManager.getInstance().getLicenseId());
        mHandler.postDelayed(mDetectTimeout, DETECT_TIME_MS);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        Log.i(TAG, "completion " + status + ": " + message);
        // The session is over: the detector stops and its timer with it.
        mHandler.removeCallbacks(mDetectTimeout);
        mIsCompletion = status == FaceStatusEnum.OK;
    }

    @Override
    public void finish() {
        mHandler.removeCallbacks(mDetectTimeout);
        super.finish();
    }
}
