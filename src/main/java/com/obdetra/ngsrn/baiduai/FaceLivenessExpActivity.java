/*
 * Adds result reporting to the SDK's liveness screen: it resolves the static Promise that
 * FaceModule stores before it launches the activity. A successful capture resolves code 1 with the
 * best base64 image, and any of three timeout statuses resolves code -1 with a message. Both close
 * the screen; other statuses leave it open with the promise pending.
 */
package com.obdetra.ngsrn.baiduai;

import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    /**
     * Static so the module can hand over the promise before the activity exists; only one request
     * can be pending, and a new liveness call replaces it.
     */
    public static Promise promise;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        try {
            // Success needs both the OK status and the completion flag inherited from the SDK base
            // class.
            if (status == FaceStatusEnum.OK && mIsCompletion) {
                WritableMap map = Arguments.createMap();
                // The image is read from the "bestImage0" key; if that key is absent, the image
                // sent to JS is null.
                String image = base64ImageMap.get("bestImage0");
                map.putInt("code", 1);
                map.putString("image", image);
                promise.resolve(map);
                finish();
            } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                    status == FaceStatusEnum.Error_LivenessTimeout ||
                    status == FaceStatusEnum.Error_Timeout) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", -1);
                map.putString("message", "采集超时");
                promise.resolve(map);
                finish();
            }
        } catch (Exception e) {
            // If building or resolving the result throws, the promise is rejected and the activity
            // is not finished.
            promise.reject(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
