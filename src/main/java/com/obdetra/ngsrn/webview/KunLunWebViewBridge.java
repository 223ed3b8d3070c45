/*
 * Exposes KunLunShare to the page, which parses its JSON and shares url, title, desc and imageurl
 * through WXAPIService as a WeChat session link. There is no action field, so every parsed message
 * leads to a share attempt.
 */
package com.obdetra.ngsrn.webview;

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
public class KunLunWebViewBridge {

    WebView webView;

    KunLunWebViewBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * KunLunShare接口接收JSSDK传过来的参数
     */
    @JavascriptInterface
    public void KunLunShare(String message) {
        Log.d("AdvancedWebViewBridge", message);
        try {
            // An unparsable message is printed and nothing is shared; missing keys become empty
            // strings through optString.
            JSONObject msgObj = new JSONObject(message);
            WXAPIService wxapiService = WXAPIModule.getWXAPIServiceInstance();
            String title = msgObj.optString("title");
            String desc = msgObj.optString("desc");
            String url = msgObj.optString("url");
            String imageurl = msgObj.optString("imageurl");
            // An empty url makes sendUrlMsg return FAIL without sending, and that result is
            // discarded here.
            wxapiService.sendUrlMsg(url, title, desc, imageurl, SendMessageToWX.Req.WXSceneSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
