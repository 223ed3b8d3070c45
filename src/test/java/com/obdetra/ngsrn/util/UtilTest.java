package com.obdetra.ngsrn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static ActivityManager.RunningTaskInfo task(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".Main");
        return task;
    }

    @Test
    public void isAppAliveTellsFrontBehindAndGone() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(0, SystemUtils.isAppAlive(app, "com.hdib.ngsrn"));
        shadowOf(am).setTasks(Arrays.asList(task("com.other"), task("com.hdib.ngsrn")));
        assertEquals(2, SystemUtils.isAppAlive(app, "com.hdib.ngsrn"));
        shadowOf(am).setTasks(Arrays.asList(task("com.hdib.ngsrn"), task("com.other")));
        assertEquals(1, SystemUtils.isAppAlive(app, "com.hdib.ngsrn"));
    }

    @Test
    public void postEncodesTheFormAndGivesNullOnHttpError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("devicename=" + URLEncoder.encode("张 & 三=1", "UTF-8"), HttpUtils.post(base + "/echo", null, Collections.singletonMap("devicename", "张 & 三=1")));
            assertNull(HttpUtils.post(base + "/fail", null, Collections.singletonMap("a", "b")));
        } finally {
            server.stop(0);
        }
    }
}
