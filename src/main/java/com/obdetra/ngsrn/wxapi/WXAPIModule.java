/*
 * React Native module named WXAPI that exposes WeChat sharing and mini program launch to
 * JavaScript. The constructor creates a WXAPIService, which registers the app with WeChat, and
 * stores it in a static field that the WebView bridges also read. Share methods resolve with the
 * service's 1 or 0 result. launchMiniProgram resolves with the boolean from the request. scene is
 * passed through to the request unchanged.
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
public class WXAPIModule extends ReactContextBaseJavaModule {

	private static final String TAG = "WXAPIModule";

	/**
	 * Static: each new module instance replaces it, and EliteWebViewBridge and KunLunWebViewBridge
	 * fetch it through getWXAPIServiceInstance.
	 */
	private static WXAPIService wxapiService;

	// 获取微信服务单例
	public static WXAPIService getWXAPIServiceInstance() {
		return wxapiService;
	}

	public WXAPIModule(ReactApplicationContext reactContext) {
		super(reactContext);
		// Creating the service registers the app id with WeChat, so the bridges can only share
		// after this constructor has run.
		wxapiService = new WXAPIService(reactContext);
	}

	@Override
	@Nullable
	public Map<String, Object> getConstants() {
		return new HashMap<>();
	}

	/**
	 * 通过WXAPI分享消息
	 *
	 * @param message
	 * @param promise
	 */
	@ReactMethod
	public void sendTextMsg(String message, int scene, Promise promise) {
		// scene selects the WeChat destination, for example SendMessageToWX.Req.WXSceneSession for
		// a chat, which is the scene the web bridges use.
		Log.d(TAG, "Call sendToSession [" + scene + "]: " + message);
		int result = wxapiService.sendTextMsg(message, scene);
		promise.resolve(result);
	}

	/**
	 * 通过WXAPI分享链接
	 */
	@ReactMethod
	public void sendUrlMsg(String webpageUrl, String title, String desc, String thumbUrl, int scene, Promise promise) {
		Log.d(TAG, "Call sendUrlMsg [" + scene + "]: " + webpageUrl + " title: " + title + " desc: " + desc + " thumbUrl: " + thumbUrl);
		int result = wxapiService.sendUrlMsg(webpageUrl, title, desc, thumbUrl, scene);
		promise.resolve(result);
	}

	/**
	 * 通过WXAPI分享图片
	 */
	@ReactMethod
	public void sendImgMsg(String url, int scene, Promise promise) {
		Log.d(TAG, "Call sendImgMsg [" + scene + "]: " + url);
		// The image is downloaded and decoded on the calling thread before sending. The result is
		// 0 for a blank URL, a failed download or an undecodable image.
		int result = wxapiService.sendImgMsg(url, scene);
		promise.resolve(result);
	}

	/**
	 * 通过WXAPI分享文件
	 */
	@ReactMethod
	public void sendFileMsg(String fileUrl, String title, String desc, String thumbUrl, int scene, Promise promise) {
		Log.d(TAG, "Call sendFileMsg [" + scene + "]: " + fileUrl + " title: " + title + " desc: " + desc + " thumbUrl: " + thumbUrl);
		// The file is downloaded and written under the external storage download folder before it
		// is shared.
		int result = wxapiService.sendFileMsg(fileUrl, title, desc, thumbUrl, scene);
		promise.resolve(result);
	}

	/**
	 * 微信小程序跳转
	 */
	@ReactMethod
	public void launchMiniProgram(String userName, String path, int miniprogramType, Promise promise) {
		Log.d(TAG, "Call launchMiniProgram :" + userName + "  path: " + path + "  type: " + miniprogramType);
		boolean result = wxapiService.launchMiniProgram(userName,path, miniprogramType);
		// Resolves with true or false rather than the 1 or 0 of the share methods.
		promise.resolve(result);
	}

	/**
	 * 获取module的名称
	 *
	 * @return module的名称
	 */
	@Override
	public String getName() {
		return "WXAPI";
	}
}
