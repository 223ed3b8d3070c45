package com.pelrofen.sdk.inner;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's calls to the vendor's web services: the licence check and the requests of the
 * recognition, update and card-update services.
 */
public class BaseAPI {
    private static final String TAG = "BaseAPI";

    /**
     * The setting (a system property) that points every service at one root, such as
     * http://127.0.0.1:18082; without it each service has the vendor's own root.
     */
    public static final String API_ROOT_SETTING = "pelrofen.api.root";
    public static final int API_CARD_UPDATE = 0;
    public static final int API_RECOGNITION = 1;
    public static final int API_UPDATE = 2;
    public static final int API_LICENSE = 3;
    private static final String[] API_ROOTS = {"https://dm.ocr-api.example", "https://bcr.ocr-api.example/bcr",
            "https://update.ocr-api.example", "https://license.ocr-api.example"};

    /** SDK_INIT_ERROR_INITIALIZE: the licence service could not be asked or gave no readable answer. */
    static final int INIT_ERROR = -9;
    static final int NETWORK_ERROR = -200;

    /** What a request writes before it is sent, and what it reads when the service answers 200. */
    public abstract static class Ope {
        public abstract void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException;

        /** Plain requests are uncached GETs; a request with a body overrides this after calling it. */
        public void post(HttpURLConnection conn) throws PostException {
            try {
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
            } catch (IOException e) {
                throw new PostException(0, e);
            }
        }
    }

    /** The root of the service of that type; a negative type means the api is already a whole URL. */
    public String getAPI(int type) {
        if (type < 0) {
            return "";
        }
        String root = System.getProperty(API_ROOT_SETTING);
        return root != null && root.length() > 0 ? root : API_ROOTS[type];
    }

    /**
     * The licence check: asks the licence service whether the key licenses this app (its package
     * and app id) of this vendor on this device. Answers 0 when the service grants it, else the
     * service's code (SDK_INIT_KEY_ERROR and the other SDK_INIT_ codes), and SDK_INIT_ERROR_INITIALIZE
     * when the service cannot be asked or answers nothing readable.
     */
    protected int initIDCardScan(Context context, String licenseKey, String vendorId, String appId, String sdkVendorId) {
        final int[] code = {INIT_ERROR};
        String api = "/license?key=" + encode(licenseKey) + "&package=" + encode(context.getPackageName())
                + "&app_id=" + encode(appId) + "&vendor_id=" + encode(vendorId) + "&sdk_vendor=" + encode(sdkVendorId)
                + "&device_id=" + encode(new InnerUtil(context).getDeviceId(context));
        try {
            operation(api, new Ope() {
                @Override
                public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException {
                    try {
                        JSONObject answer = new JSONObject(getBody(conn.getInputStream()));
                        code[0] = answer.getInt("code");
                        if (code[0] != 0) {
                            Log.w(TAG, "licence refused: " + answer.optString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        throw new BaseException(INIT_ERROR, e);
                    }
                }
            }, API_LICENSE, 10000);
        } catch (BaseException e) {
            Log.w(TAG, "licence check failed: " + e.getMessage());
        }
        return code[0];
    }

    protected void operation(String api, Ope ope, int type) throws BaseException {
        operation(api, ope, type, 30000);
    }

    /**
     * Sends the request for api at the root of its type, waiting at most timeout ms to connect
     * and to read. A 200 answer goes to ope.onResponseOk; any other answer, and a failed
     * connection, throw BaseException.
     */
    protected void operation(String api, Ope ope, int type, int timeout) throws BaseException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getAPI(type) + api).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            ope.post(conn);
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new BaseException(responseCode, conn.getResponseMessage());
            }
            ope.onResponseOk(conn, responseCode);
        } catch (IOException e) {
            throw new BaseException(NETWORK_ERROR, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    protected static String getBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The middle 16 hex digits of the MD5 of the UTF-8 text. */
    protected static String toMD516(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
