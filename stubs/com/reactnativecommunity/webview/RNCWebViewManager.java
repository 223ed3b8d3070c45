// Stand-in for react-native-webview's RNCWebViewManager: creates each WebView with JavaScript on,
// sends the shared referer with the pages it loads, and hands the view to the app's WebViewConfig.
package com.reactnativecommunity.webview;

import android.webkit.WebView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;

public class RNCWebViewManager extends ViewManager<WebView> {
    public static String referer;
    private final WebViewConfig mWebViewConfig;

    public RNCWebViewManager(WebViewConfig webViewConfig) {
        mWebViewConfig = webViewConfig;
    }

    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected WebView createViewInstance(ReactContext reactContext) {
        WebView webView = new WebView(reactContext.getCurrentActivity() != null ? reactContext.getCurrentActivity() : reactContext) {
            @Override
            public void loadUrl(String url) {
                if (referer != null && !url.startsWith("javascript:")) {
                    super.loadUrl(url, Collections.singletonMap("Referer", referer));
                } else {
                    super.loadUrl(url);
                }
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        mWebViewConfig.configWebView(webView);
        return webView;
    }
}
