/*
 * React Native module named WWAPI that forwards JavaScript calls to a WWAPIService for sharing
 * through the WWAPI SDK. The constructor creates the service and stores it in a static field that
 * native code can also read. Each share method logs its arguments, calls the service and resolves
 * the promise with the service's 1 or 0 result.
 */
package com.obdetra.ngsrn.wxapi;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * App层面使用JavaScript调用这里定义的方法，以实现功能
 */
public class WWAPIModule extends ReactContextBaseJavaModule {

	private static final String TAG = "WWAPIModule";

	/**
	 * Static, and replaced each time a module is constructed, so getWWAPIServiceInstance returns
	 * the most recent service or null if no module exists yet.
	 */
	private static WWAPIService wwapiService;

	// 获取企业微信服务单例
	public static WWAPIService getWWAPIServiceInstance() {
		return wwapiService;
	}

	public WWAPIModule(ReactApplicationContext reactContext) {
		super(reactContext);
		wwapiService = new WWAPIService(reactContext);
	}

	@Override
	@Nullable
	public Map<String, Object> getConstants() {
		// No constants are exported to JavaScript.
		return new HashMap<>();
	}

	/**
	 * 通过WWAPI分享文本消息
	 *
	 * @param text
	 * @param promise
	 */
	@ReactMethod
	public void sendTextMsg(String text, Promise promise) {
		Log.d(TAG, "Call sendTextMsg : " + text);
		int result = wwapiService.sendTextMsg(text);
		// Resolves with 1 on success and 0 on failure; the promise is never rejected here.
		promise.resolve(result);
	}

	/**
	 * 通过WWAPI分享链接
	 */
	@ReactMethod
	public void sendUrlMsg(String webpageUrl, String title, String desc, String thumbUrl, Promise promise) {
		Log.d(TAG, "Call sendUrlMsg : " + webpageUrl + " title: " + title + " desc: " + desc + " thumbUrl: " + thumbUrl);
		// The thumbnail is passed on as a URL string; no download happens on this path.
		int result = wwapiService.sendUrlMsg(webpageUrl, title, desc, thumbUrl);
		promise.resolve(result);
	}

	/**
	 * 通过WWAPI分享IMG文件
	 */
	@ReactMethod
	public void sendImgMsg(String fileName, String filePath, Promise promise) {
		Log.d(TAG, "Call sendImgMsg: " + filePath);
		// fileName and filePath are passed to the SDK without any checks.
		int result = wwapiService.sendImgMsg(fileName, filePath);
		promise.resolve(result);
	}

	/**
	 * 获取module的名称
	 *
	 * @return module的名称
	 */
	@Override
	public String getName() {
		// JavaScript reaches this module under this name, as NativeModules.WWAPI.
		return "WWAPI";
	}
}
