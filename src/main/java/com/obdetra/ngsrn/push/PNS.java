/*
 * Static push helpers. register sends this device's app and hardware details, together with a push
 * token, to the push service. onMessageClicked stores a tapped notification's data and brings the
 * app forward according to its process state. Neither keeps state of its own.
 */
package com.obdetra.ngsrn.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.obdetra.ngsrn.MainActivity;
import com.obdetra.ngsrn.R;
import com.obdetra.ngsrn.util.SystemUtils;

import java.util.Map;

public class PNS {

	public static void register(Context context, String token, String pushProvider) {
		// These defaults remain if the package lookup fails, so registration still goes out with
		// empty names and version code 0.
		String packageName = "";
		String versionName = "";
		int versionCode = 0;
		String appName = "";
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceName = Build.DISPLAY;
		String deviceModel = Build.MODEL;
		// SDK level as a string, e.g. "29" on API 29.
		String deviceVersion = Build.VERSION.SDK_INT + "";

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;
			appName = (String) packageManager.getApplicationLabel(applicationInfo);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d("com.obdetra.ngsrn", "versionName: " + versionName);
		Log.d("com.obdetra.ngsrn", "versionCode: " + versionCode);
		Log.d("com.obdetra.ngsrn", "packageName: " + packageName);
		Log.d("com.obdetra.ngsrn", "appName: " + appName);
		Log.d("com.obdetra.ngsrn", "deviceId: " + deviceId);
		Log.d("com.obdetra.ngsrn", "deviceModel: " + deviceModel);
		Log.d("com.obdetra.ngsrn", "deviceName: " + deviceName);
		Log.d("com.obdetra.ngsrn", "deviceVersion: " + deviceVersion);
		Log.d("com.obdetra.ngsrn", "pushProvider: " + pushProvider);

		// The configured service base with "/service" appended.
		String url = context.getResources().getString(R.string.pns_url) + "/service";
		// The argument order is positional and must match the params indices read in
		// PNSRegisterTask, from url at 0 through pushProvider at 8.
		new PNSRegisterTask().execute(url, appName, versionCode + "", deviceId, token, deviceName, deviceModel, deviceVersion, pushProvider);
	}

	public static void onMessageClicked(Context context, String title, String content, Map<String, String> extras) {
		Bundle bundle = new Bundle();
		// Per the log lines below, status 1 is treated as running on top and 2 as running in the
		// background; any other value is handled as not running.
		int status = SystemUtils.isAppAlive(context, context.getPackageName());
		// store the message first, then bring the app up unless it is already on top
		if (SystemUtils.isHWUI()) {
			PushMessage.setup(title, content, extras);
			if (status != 1) {
				Log.i("com.obdetra.ngsrn", "the app process is alive");
				Intent notificationIntent = new Intent(context, MainActivity.class);
				// SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one,
				// and NEW_TASK lets the start work from a non-activity context.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The bundle is empty, so no start options apply.
				context.startActivity(notificationIntent, bundle);
			} else {
				Log.i("com.obdetra.ngsrn", "the app process is alive and on the top");
			}
			return;
		}

		// Unlike the branch above, a tapped message is not stored when the app is already on top.
		if (status == 1) {
			Log.i("com.obdetra.ngsrn", "the app process is alive and on the top");
			return;
		}

		PushMessage.setup(title, content, extras);

		if (status == 2) {
			Log.i("com.obdetra.ngsrn", "the app process is alive");
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(notificationIntent, bundle);
		} else {
			Log.i("com.obdetra.ngsrn", "the app process is not alive");
			PackageManager pm = context.getPackageManager();
			// The package's launcher intent starts the app from its entry point;
			// RESET_TASK_IF_NEEDED resets an existing task when it is brought forward.
			Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(launchIntent, bundle);
		}
	}
}
