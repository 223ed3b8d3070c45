/*
 * Receives JSON messages from the web page through callNative and branches on the action field.
 * "share" sends title, desc, targetUrl and thumbUrl to the shared WXAPIService as a WeChat session
 * link. "backAction" steps the WebView back in its history on the main thread. Any other action is
 * ignored.
 */
package com.obdetra.ngsrn.webview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdetra.ngsrn.wxapi.WXAPIModule;
import com.obdetra.ngsrn.wxapi.WXAPIService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与业务H5页面的JSSDK桥接类
 */
public class EliteWebViewBridge {

    /**
     * The WebView this bridge was registered on; backAction navigates it.
     */
    WebView webView;

    EliteWebViewBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * callNative接口接收JSSDK传过来的参数
     */
    @JavascriptInterface
    public void callNative(String message) {
        Log.d("AdvancedWebViewBridge", message);
        // Malformed JSON is printed and dropped, so the page receives no error.
        try {
            JSONObject msgObj = new JSONObject(message);
            // optString gives an empty string for a missing action, which matches neither branch.
            String action = msgObj.optString("action");
            if ("share".equals(action)) {
                // Returns the static instance set by the WXAPIModule constructor, so it is null
                // until a WXAPIModule has been constructed.
                WXAPIService wxapiService = WXAPIModule.getWXAPIServiceInstance();
                String title = msgObj.optString("title");
                String desc = msgObj.optString("desc");
                String targetUrl = msgObj.optString("targetUrl");
                String thumbUrl = msgObj.optString("thumbUrl");
                // The integer result is discarded, so the page cannot tell whether sharing
                // succeeded.
                wxapiService.sendUrlMsg(targetUrl, title, desc, thumbUrl, SendMessageToWX.Req.WXSceneSession);
            }else if("backAction".equals(action)){
                // The page calls in on the WebView's bridge thread; the WebView is used on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On the first page of the history nothing happens.
                        if(webView.canGoBack()){
                            webView.goBack();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
