/*
 * Registers native bridge objects on each React Native community WebView as it is configured, and
 * keeps the last configured WebView in a static field so a back press can be forwarded to the
 * page's onAndroidReturn script function.
 */
package com.obdetra.ngsrn.webview;

import android.util.Log;
import android.webkit.WebView;

import com.reactnativecommunity.webview.WebViewConfig;

public class AdvancedWebViewConfig implements WebViewConfig {
    private static WebView webView;
    @Override
    public void configWebView(WebView webView) {
        this.webView = webView;
        // Two separate instances of the same bridge class are exposed to the page under two
        // JavaScript names.
        webView.addJavascriptInterface(new EliteWebViewBridge(webView), "__ELITE_JSSDK");
        webView.addJavascriptInterface(new EliteWebViewBridge(webView), "__EBAO_JSSDK");
        webView.addJavascriptInterface(new KunLunWebViewBridge(webView), "mobile_obj");
    }

    public static void onBackPressed(){
        Log.d("AdvancedWebViewConfig", "onBackPressed");
        // Does nothing until configWebView has run at least once.
        if(webView != null){
            webView.loadUrl("javascript:window.onAndroidReturn()");
        }
    }

}
