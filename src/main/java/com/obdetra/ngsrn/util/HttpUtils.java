/*
 * Blocking HTTP helpers over HttpURLConnection. post form-encodes a map after applying extra
 * headers, get only sets timeouts, and both read through readBody, which throws for any status
 * outside 200–299. Each catches IOException and returns null, so network failures and error
 * statuses look alike to callers.
 */
package com.obdetra.ngsrn.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Ten seconds, used by post and get for both the connect and the read wait.
     */
    private static final int TIMEOUT = 10000;

    /**
     * An unconnected POST connection with the given content type and connect/read timeout.
     */
    public static HttpURLConnection createPostHttpConnection(String url, String contentType, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        // Needed before getOutputStream can be used to write a request body.
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /**
     * Sends the request and returns the response body as UTF-8 text; a non-2xx status is an error.
     */
    public static String returnResult(HttpURLConnection conn) throws IOException {
        try {
            // readBody's getResponseCode sends the request if it has not gone yet, so any body
            // must be written first.
            return new String(readBody(conn), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts params as a form (application/x-www-form-urlencoded) with the extra headers; returns the
     * response body, or null when the request fails.
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> params) {
        try {
            HttpURLConnection conn = createPostHttpConnection(url, "application/x-www-form-urlencoded; charset=UTF-8", TIMEOUT);
            // Applied after Content-Type is set, so a Content-Type entry in headers replaces the
            // form type.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Null params give an empty, zero-byte body.
            byte[] body = formEncode(params).getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                // Closed before the reply is read; a failure to close is ignored.
                IOUtils.closeQuietly(os);
            }
            return returnResult(conn);
        } catch (IOException e) {
            Log.e(TAG, "post " + url + " failed", e);
            return null;
        }
    }

    /**
     * GETs the url and returns the body as the type asks (byte[] is the one served); null when it fails.
     */
    public static <T> T get(String url, Class<T> type) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // type must be byte[] or a supertype; otherwise cast throws ClassCastException, which
            // is not caught here.
            return type.cast(readBody(conn));
        } catch (IOException e) {
            Log.e(TAG, "get " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, each side URL-encoded as UTF-8;
     * e.g. q -> "a b" gives q=a+b, and a null value leaves "q=".
     */
    static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Checked first because getInputStream throws on error statuses; 204 passes, while 300 or
        // 404 throw with the code and URL in the message.
        if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " from " + conn.getURL());
        InputStream is = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
