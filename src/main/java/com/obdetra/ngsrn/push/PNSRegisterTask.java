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

		Map map = new HashMap();
		map.put("appname", appName);
		map.put("appversion", appVersion);
		map.put("deviceuid", deviceUid);
		map.put("devicetoken", deviceToken);
		map.put("devicename", deviceName);
		map.put("devicemodel", deviceModel);
		map.put("deviceversion", deviceVersion);
		map.put("platform", "android");
		map.put("task", "register");
		map.put("pushProvider", pushProvider);

		// The response is only logged, so a failed registration is neither retried nor reported.
		String ret = HttpUtils.post(url, null, map);
		Log.d("PNSRegisterTask", "response : " + ret);
		return null;
	}
}
