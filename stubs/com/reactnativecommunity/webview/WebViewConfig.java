// Stand-in for react-native-webview's WebViewConfig: the app configures each WebView the manager creates.
package com.reactnativecommunity.webview;

import android.webkit.WebView;

public interface WebViewConfig {
    void configWebView(WebView webView);
}
