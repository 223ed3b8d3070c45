/*
 * Robolectric tests for the JavaScript interfaces that the app attaches to its React Native web
 * view. Setup starts a loopback HTTP server that answers every path with the path itself and
 * records it in `fetched`. Setup then builds `MainActivity` and asks the app's React Native host
 * to create the web view, so the bridges are the ones the app really registers. The tests call the
 * bridges directly and inspect the server log and the shadow web view's history and loaded URLs.
 */
package com.obdetra.ngsrn.webview;

import android.os.Looper;
import android.webkit.WebView;

import com.obdetra.ngsrn.MainActivity;
import com.obdetra.ngsrn.MainApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    /**
     * Paths in the order the server answered them. The handler runs on the server's own threads,
     * hence a concurrent list.
     */
    private final List<String> fetched = new CopyOnWriteArrayList<>();
    private HttpServer images;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free loopback port; `image()` reads it back for each URL.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // The response body is the request path, so every image request gets a non-empty
            // answer.
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        images.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view JavaScript renders: made by react-native-webview's manager, configured by the app.
        webView = (WebView) ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getViewManager("RNCWebView").createView(activity.getReactApplicationContext());
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        images.stop(0);
    }

    private String image(String name) {
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/" + name;
    }

    @Test
    public void pageSharesReachTheWeChatShareWithTheirThumbnails() {
        EliteWebViewBridge elite = (EliteWebViewBridge) shadowOf(webView).getJavascriptInterface("__ELITE_JSSDK");
        elite.callNative("{\"action\":\"share\",\"title\":\"Order\",\"desc\":\"Paid\",\"targetUrl\":\"https://127.0.0.1/o/1\",\"thumbUrl\":\"" + image("elite.png") + "\"}");
        KunLunWebViewBridge kunLun = (KunLunWebViewBridge) shadowOf(webView).getJavascriptInterface("mobile_obj");
        kunLun.KunLunShare("{\"title\":\"Policy\",\"desc\":\"New\",\"url\":\"https://127.0.0.1/p/2\",\"imageurl\":\"" + image("kunlun.png") + "\"}");
        // This is checked straight after the calls with no looper idling. Each share must
        // therefore have fetched its thumbnail before its call returned, the elite one first.
        assertEquals(Arrays.asList("/elite.png", "/kunlun.png"), fetched);
    }

    @Test
    public void backActionGoesBackOnlyWhenThePageCanAndBackKeyTellsThePage() throws InterruptedException {
        EliteWebViewBridge ebao = (EliteWebViewBridge) shadowOf(webView).getJavascriptInterface("__EBAO_JSSDK");
        shadowOf(webView).pushEntryToHistory("https://127.0.0.1/list");
        ebao.callNative("{\"action\":\"backAction\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // With a single history entry the page cannot go back, so even after the posted work runs
        // no goBack was invoked.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).pushEntryToHistory("https://127.0.0.1/detail");
        // The page calls in on the WebView's bridge thread; the WebView is used on the main thread only.
        Thread page = new Thread(() -> ebao.callNative("{\"action\":\"backAction\"}"));
        page.start();
        page.join();
        // Before the main looper runs, the URL is still the detail page: the call from the other
        // thread only posts the navigation.
        assertEquals("https://127.0.0.1/detail", webView.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://127.0.0.1/list", webView.getUrl());

        activity.onBackPressed();
        // The back key goes to the page's `onAndroidReturn` hook, loaded as a javascript: URL.
        assertEquals("javascript:window.onAndroidReturn()", shadowOf(webView).getLastLoadedUrl());
    }
}
