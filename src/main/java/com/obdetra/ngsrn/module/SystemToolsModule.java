/*
 * Exposes native helpers to React Native JavaScript under the name "SystemTools": app
 * configuration read from resources, a one-shot pending push message, QR scanning, update checks
 * and small activity tweaks. Scanning is the only multi-step flow. scan stores the caller's
 * promise, then either starts the scanner directly or requests camera permission with a listener
 * that starts it once permission is granted. The activity-result listener later settles and clears
 * that stored promise. Most methods act on whatever activity is current at call time.
 */
package com.obdetra.ngsrn.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.obdetra.ngsrn.R;
import com.obdetra.ngsrn.manager.VerifyAndUpdateManager;
import com.obdetra.ngsrn.push.PushMessage;
import com.obdetra.ngsrn.util.ResourceUtils;
import com.obdetra.ngsrn.util.StatusBarUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.reactnativecommunity.webview.RNCWebViewManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;
import org.xutils.x;

public class SystemToolsModule extends ReactContextBaseJavaModule {

	private static final String TAG = "SystemToolsModule";
	/**
	 * Request code that marks the scanner's result in onActivityResult; on success, results with
	 * other codes are ignored.
	 */
	private static final int REQUEST_CODE_SCAN_ONE = 200;

    /**
     * Permission request code matched by cameraScanPermissionListener.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 2;

	/**
	 * Promise of the scan in progress; scan sets it and it is cleared once settled, so it holds at
	 * most one pending scan.
	 */
	private Promise scanPromise;

	public SystemToolsModule(ReactApplicationContext reactContext) {
		super(reactContext);
        // Field initializers run before this body even though the listener is declared below, so
        // it is non-null here.
        reactContext.addActivityEventListener(mActivityEventListener);
	}

	/**
	 * Static, so a value set through debug() is shared by every instance and is readable
	 * process-wide.
	 */
	public static boolean debug = false;

	private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			// Only an OK result that carries data counts as success; any other result, whatever
			// its request code, falls through and rejects a pending scan.
			if(resultCode == Activity.RESULT_OK && data != null){
				if(requestCode == REQUEST_CODE_SCAN_ONE){
					HmsScan scan = data.getParcelableExtra(ScanUtil.RESULT);
					if (scan != null) {
						// originalValue is the decoded text; a missing HmsScan still resolves,
						// with an empty string, rather than rejecting.
						scanPromise.resolve(scan.originalValue);
					}else{
						scanPromise.resolve("");
					}
					scanPromise = null;
				}
				// OK results with other request codes return here and leave the pending scan
				// untouched.
				return;
			}

            if (scanPromise != null) {
                scanPromise.reject("-1", "Canceled");
                scanPromise = null;
            }
		}
	};

    private PermissionListener cameraScanPermissionListener = new PermissionListener() {

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case CAMERA_PERMISSION_REQUEST: {
                    // An empty grantResults array, as from a cancelled request, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Continues the scan started by scan(), whose promise is still stored.
                        doQRScan();
                    } else {
                        Toast.makeText(getCurrentActivity().getApplicationContext(), "Cannot visit camera as permission was denied. Please provide permission to visit camera.", Toast.LENGTH_LONG).show();
                    }
                    // Returning true marks this request code as handled by this listener.
                    return true;
                }
            }
            return false;
        }
    };

	@Override
	@Nullable
	public Map<String, Object> getConstants() {
		// No constants are exported, so JS sees an empty object.
		return new HashMap<>();
	}

	@ReactMethod
	public void upgrade(final String url) {
		Log.i(TAG, "Call upgrade: " + url);
        new VerifyAndUpdateManager(this.getCurrentActivity()).check(url, true);
	}

	@ReactMethod
	public void getConfig(Promise promise) {
		// Resolves a JSON string rather than a map, so the JS side must parse it; booleans stay
		// JSON booleans, for example "https":true.
		Resources resources = getReactApplicationContext().getResources();
		String serverAddr = resources.getString(R.string.serverAddr);
		String serverName = resources.getString(R.string.serverName);
		String dsKey = resources.getString(R.string.dsKey);
		String language = resources.getString(R.string.language);
		String theme = resources.getString(R.string.theme);
		String logoName = ResourceUtils.getStringResourceValue(resources,R.string.logoName);
		String logoImg = ResourceUtils.getStringResourceValue(resources,R.string.logoImg);
		String bgImg = ResourceUtils.getStringResourceValue(resources,R.string.bgImg);
		boolean disableConfigServer = ResourceUtils.getBooleanResourceValue(resources,R.bool.disableConfigServer);
		boolean https = ResourceUtils.getBooleanResourceValue(resources,R.bool.https);
		boolean portal = ResourceUtils.getBooleanResourceValue(resources,R.bool.portal);
		boolean customLogin = ResourceUtils.getBooleanResourceValue(resources,R.bool.customLogin);
		String pnsUrl = ResourceUtils.getStringResourceValue(resources,R.string.pns_url);

		JSONObject config = new JSONObject();
		try {
			config.put("serverAddr", serverAddr);
			config.put("serverName",serverName);
			config.put("dsKey",dsKey);
			config.put("language",language);
			config.put("theme",theme);
			config.put("logoName",logoName);
			config.put("logoImg",logoImg);
			config.put("bgImg",bgImg);
			config.put("disableConfigServer",disableConfigServer);
			config.put("https",https);
			config.put("portal",portal);
			config.put("customLogin",customLogin);
			config.put("pnsUrl",pnsUrl);
		} catch (Exception e) {
			
		}
		
		// If a put throws, the object built up to that point is still sent.
		promise.resolve(config.toString());
	}


	@ReactMethod
	public void getPushMessage (Promise promise) {
		// The stored message is handed out once: it is cleared after resolving, so a second call
		// resolves an empty string.
		if (PushMessage.current != null) {
			promise.resolve(PushMessage.current.toJSON());
			PushMessage.current = null;
		} else {
			promise.resolve("");
		}
	}

	@ReactMethod
	public void setTenpayReferer(String referer) {
		// Writes a static field on RNCWebViewManager, so the value is shared process-wide until it
		// is replaced.
		RNCWebViewManager.referer = referer;
	}

	@ReactMethod
    public void jumpToSetting() {
		Activity activity = this.getCurrentActivity();
		// Request code 0 routes the settings screen's result through mActivityEventListener, where
		// a non-OK result also rejects any scan still pending.
		activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

	@ReactMethod
    public void setStatusBarTextColor(boolean isDark) {
		Activity activity = this.getCurrentActivity();
		StatusBarUtils.setStatusBarTextColor(activity, isDark);
    }

    @ReactMethod
    public void resetURL(Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // After this bare MAIN intent is swapped in, later getIntent calls no longer see
                // the launch intent's data.
                activity.setIntent(new Intent(Intent.ACTION_MAIN));
            }
            // Resolves true even when no activity is attached.
            promise.resolve(true);
        } catch (Exception ex) {
            promise.reject(new JSApplicationIllegalArgumentException("Could not reset URL"));
        }
    }

	@ReactMethod
    public void debug(boolean debug) {
		// Assigns the static field through an instance reference, so the change affects all
		// instances.
		this.debug = debug;
	}

	@ReactMethod
	public void mockThrowException(final String msg) {
		// The exception is thrown later from the posted task, not from this bridge call, so JS
		// gets no error back from it.
		x.task().post(() -> {throw new RuntimeException(msg);});
	}

	public boolean grantCameraPermissions(){
        // Before API 23, permissions are granted at install time, so no runtime check is made.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this.getCurrentActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(!hasCameraPermission) {
            PermissionAwareActivity activity = getPermissionAwareActivity();
            // The request is asynchronous and its outcome arrives in cameraScanPermissionListener.
            // Returning false keeps scan from starting the scanner itself.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST, cameraScanPermissionListener);
        }
        return hasCameraPermission;
    }

    private PermissionAwareActivity getPermissionAwareActivity(){
        Activity activity = getCurrentActivity();
        // Both checks throw instead of returning null, so callers need an attached activity that
        // implements PermissionAwareActivity.
        if(activity == null){
            throw new IllegalStateException("Tried to use permissions API while not attached to an Activity.");
        } else if(!(activity instanceof PermissionAwareActivity)){
            throw new IllegalStateException("Tried to use permissions API but the host Activity doesn't implement PermissionAwareActivity.");
        }
        return (PermissionAwareActivity)activity;
    }

	@ReactMethod
	public void scan(Promise promise) {
		// Stored before the permission check because the promise may only be settled after a
		// permission dialog and the scanner activity have both finished.
		this.scanPromise = promise;

		if(grantCameraPermissions()){
            doQRScan();
        }
	}

    private void doQRScan(){
        // ALL_SCAN_TYPE accepts every supported code format, not only QR codes; the result returns
        // under REQUEST_CODE_SCAN_ONE.
        ScanUtil.startScan(this.getCurrentActivity(), REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).create());
    }

	@Override
	public String getName() {
		// JS reaches this module as NativeModules.SystemTools.
		return "SystemTools";
	}
}
