package com.obdetra.ngsrn.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Records the screen to a file: MediaProjection mirrors the screen onto a VirtualDisplay whose surface
 * is MediaRecorder's input. MediaProjection exists from API 21, so the package is added only there.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorderModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ScreenRecorderModule";
    private static final int REQUEST_CODE_CAPTURE = 300;

    private Promise startPromise;
    private String path;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;

    public ScreenRecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "ScreenRecorder";
    }

    /**
     * Asks the user's consent to capture the screen; recording starts when it is given. Resolves with
     * the path once recording runs, rejects when the consent is refused.
     */
    @ReactMethod
    public void start(String path, Promise promise) {
        Log.i(TAG, "Call start: " + path);
        Activity activity = getCurrentActivity();
        this.path = path;
        startPromise = promise;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
    }

    /** Stops recording and resolves with the file's path. */
    @ReactMethod
    public void stop(Promise promise) {
        Log.i(TAG, "Call stop");
        if (recorder == null) {
            promise.reject("-1", "Not recording");
            return;
        }
        try {
            recorder.stop();
            promise.resolve(path);
        } catch (RuntimeException e) {
            // stop throws when no frame was recorded; the file is not valid then.
            promise.reject(e);
        } finally {
            release();
        }
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE_CAPTURE || startPromise == null) {
                return;
            }
            Promise promise = startPromise;
            startPromise = null;
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // null unless the user agreed (RESULT_OK with the projection in data)
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                promise.reject("-1", "Canceled");
                return;
            }
            try {
                record(getReactApplicationContext().getResources().getDisplayMetrics());
                promise.resolve(path);
            } catch (Exception e) {
                release();
                promise.reject(e);
            }
        }
    };

    private void record(DisplayMetrics metrics) throws Exception {
        // Encoders want even sizes.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(path);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(5 * width * height);
        recorder.prepare();
        // The system may end the projection on its own (screen off, another capture): the screen's frames
        // stop then, and stop() still closes the file.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
            }
        }, null);
        virtualDisplay = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
    }
}
