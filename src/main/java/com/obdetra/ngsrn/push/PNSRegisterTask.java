/*
 * Sends the push registration as a form POST on an AsyncTask background thread, keeping network
 * work off the main thread. The caller passes nine positional strings; the response is only logged
 * and nothing is returned.
 */
package com.obdetra.ngsrn.push;

import android.os.AsyncTask;
import android.util.Log;

import com.obdetra.ngsrn.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PNSRegisterTask extends AsyncTask<String, Void, Void> {


	@Override
	protected Void doInBackground(String... params) {

		String url = params[0];

		String appName = params[1];
		String appVersion = params[2];
		String deviceUid = params[3];
		String deviceToken = params[4];
		String deviceName = params[5];
		String deviceModel = params[6];
		String deviceVersion = params[7];
		String pushProvider = params[8];

		Map<String, String> form = new HashMap<>();
		form.put("appname", appName);
		form.put("appversion", appVersion);
		form.put("deviceuid", deviceUid);
		form.put("devicetoken", deviceToken);
		form.put("devicename", deviceName);
		form.put("devicemodel", deviceModel);
		form.put("deviceversion", deviceVersion);
		// platform and task are fixed, marking every request as an Android registration.
		form.put("platform", "android");
		form.put("task", "register");
		form.put("pushProvider", pushProvider);

		// The response is only logged, and neither a result nor a retry reaches the caller.
		String response = HttpUtils.post(url, null, form);
		Log.d("PNSRegisterTask", "response : " + response);
		return null;
	}
}
