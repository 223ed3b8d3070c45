/*
 * Robolectric tests for the native share modules that JavaScript calls through promises. A
 * loopback HTTP server serves the byte arrays in `files` by path, answers 404 for any other path
 * and records every request. The WeChat module's calls are checked through three signs: the
 * promise value, the server's request log and the "sendReq" lines the SDK logs. The WeCom module's
 * calls are checked by the intents they start once the WeCom package is installed. The helper
 * `call` requires each module method to settle its promise before returning.
 */
package com.obdetra.ngsrn.wxapi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;
import com.obdetra.ngsrn.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Served bodies keyed by request path; a test may add entries before making its calls.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Every path requested in this test, in order, written from the server's threads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // `png(200)` fills 40,000 pixels with seeded random colours, which PNG cannot compress
        // well.
        files.put("/big.png", png(200));   // random pixels: far over 32000 bytes
        files.put("/small.png", png(20));
        files.put("/docs/report.pdf", "%PDF-1.4 report".getBytes("UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            byte[] body = files.get(path);
            // A length of -1 tells `HttpServer` there is no body, so missing paths get an empty
            // 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void wxapiBuildsEachRequestAndReturnsTheSdkAnswer() throws Exception {
        WXAPIModule wx = (WXAPIModule) activity.getNativeModule("WXAPI");
        File ext = Environment.getExternalStorageDirectory();
        // No WeChat app here: the SDK refuses each request, so each call gives 0 / false.
        int sdk = logs("sendReq");
        assertEquals(0, call(p -> wx.sendTextMsg("hello", 0, p)));
        assertTrue(logs("sendReq") > sdk);

        assertEquals(0, call(p -> wx.sendUrlMsg("https://example.org/a", "T", "D", url("/big.png"), 0, p)));
        assertTrue(requests.contains("/big.png"));
        // The large thumbnail is downloaded and then scaled, which the module logs.
        assertTrue(logs("Scaled thumbData") > 0);

        assertEquals(0, call(p -> wx.sendImgMsg(url("/small.png"), 0, p)));
        File[] temp = new File(ext, "temp").listFiles();
        // The image message leaves exactly one non-empty file in the external temp folder.
        assertEquals(1, temp.length);
        assertTrue(temp[0].length() > 0);

        // Cleared so the next check sees only the requests of the file message.
        requests.clear();
        assertEquals(0, call(p -> wx.sendFileMsg(url("/docs/report.pdf"), "R", "D", url("/small.png"), 0, p)));
        // The file is saved under external `download`, named by the last URL segment, with the
        // served bytes unchanged.
        assertArrayEquals(files.get("/docs/report.pdf"), Files.readAllBytes(new File(ext, "download/report.pdf").toPath()));
        assertTrue(requests.contains("/small.png"));

        // This method resolves a boolean rather than the int the send methods give.
        assertEquals(false, call(p -> wx.launchMiniProgram("gh_0123", "pages/index", 0, p)));

        // Empty text or url: 0 before anything is fetched or sent.
        requests.clear();
        sdk = logs("sendReq");
        // A text of one space counts as empty.
        assertEquals(0, call(p -> wx.sendTextMsg(" ", 0, p)));
        assertEquals(0, call(p -> wx.sendUrlMsg("", "T", "D", url("/big.png"), 0, p)));
        assertEquals(0, call(p -> wx.sendImgMsg("", 0, p)));
        assertTrue(requests.isEmpty());
        // None of the four empty-input calls made a request or reached the SDK.
        assertEquals(sdk, logs("sendReq"));
    }

    @Test
    public void wxapiThumbnailThatFailsIsLeftOutAndAFileThatFailsIsNotSent() {
        WXAPIModule wx = (WXAPIModule) activity.getNativeModule("WXAPI");
        // 40,000 zero bytes served as if they were a PNG.
        files.put("/junk.png", new byte[40000]);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: junk decodes to null
        int sdk = logs("sendReq");
        // A thumbnail that cannot be downloaded or decoded: the message still goes to the SDK, without one.
        assertEquals(0, call(p -> wx.sendUrlMsg("https://example.org/a", "T", "D", url("/missing.png"), 0, p)));
        assertTrue(requests.contains("/missing.png"));
        // A 404 thumbnail still lets the message through to the SDK.
        assertTrue(logs("sendReq") > sdk);
        sdk = logs("sendReq");
        assertEquals(0, call(p -> wx.sendUrlMsg("https://example.org/a", "T", "D", url("/junk.png"), 0, p)));
        assertEquals(0, call(p -> wx.sendFileMsg(url("/docs/report.pdf"), "R", "D", url("/junk.png"), 0, p)));
        // Both messages with an undecodable thumbnail reached the SDK: exactly two more "sendReq"
        // lines.
        assertEquals(sdk + 2, logs("sendReq"));
        // A file that cannot be downloaded is not sent.
        assertEquals(0, call(p -> wx.sendFileMsg(url("/docs/missing.pdf"), "R", "D", null, 0, p)));
        // The missing file stops the send before the SDK, so the count is unchanged.
        assertEquals(sdk + 2, logs("sendReq"));
    }

    @Test
    public void wwapiSendsToWeComOnlyWhenInstalled() {
        WWAPIModule ww = (WWAPIModule) activity.getNativeModule("WWAPI");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the activities started while `MainActivity` was set up, so each later read
        // belongs to one call.
        while (app.getNextStartedActivity() != null) { }
        PackageInfo wecom = new PackageInfo();
        wecom.packageName = "com.tencent.wework";
        wecom.applicationInfo = new ApplicationInfo();
        wecom.applicationInfo.packageName = wecom.packageName;
        // The WeCom package is installed before the first call, and every call then resolves 1 and
        // starts one intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wecom);
        assertEquals(1, call(p -> ww.sendTextMsg("hi", p)));
        assertMessage(app.getNextStartedActivity(), "WWMediaText", "text", "hi");
        assertEquals(1, call(p -> ww.sendUrlMsg("https://example.org/a", "T", "D", "https://example.org/t.png", p)));
        assertMessage(app.getNextStartedActivity(), "WWMediaLink", "webpageUrl", "https://example.org/a");
        assertEquals(1, call(p -> ww.sendImgMsg("a.png", "/sdcard/a.png", p)));
        assertMessage(app.getNextStartedActivity(), "WWMediaImage", "filePath", "/sdcard/a.png");
    }

    /**
     * Besides the message's type and its own key, every WeCom intent carries the same app identity
     * fields, taken from the app's string resources.
     */
    private void assertMessage(Intent intent, String type, String key, String value) {
        assertEquals("com.tencent.wework", intent.getPackage());
        Bundle b = intent.getExtras();
        assertEquals(type, b.getString("type"));
        assertEquals(value, b.getString(key));
        assertEquals("com.hdib.ngsrn", b.getString("appPkg"));
        assertEquals("ngsrn", b.getString("appName"));
        assertEquals(activity.getString(R.string.wwapi_app_id), b.getString("appId"));
        assertEquals(activity.getString(R.string.wwapi_agent_id), b.getString("agentId"));
        assertEquals(activity.getString(R.string.wwapi_schema), b.getString("schema"));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Object call(Consumer<JsPromise> method) {
        JsPromise promise = new JsPromise();
        method.accept(promise);
        // A promise settled later, for example from another thread, fails here rather than
        // returning a stale value.
        assertTrue(promise.settled);
        return promise.value;
    }

    /** Log lines holding the text; the OpenSDK logs "sendReq ..." for each request it gets. */
    private static int logs(String text) {
        int n = 0;
        // Counts every captured log line so far in the test, not just new ones.
        for (LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) n++;
        return n;
    }

    private static byte[] png(int size) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with the size makes each image's bytes the same on every run.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
