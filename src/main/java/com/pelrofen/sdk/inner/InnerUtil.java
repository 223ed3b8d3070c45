package com.pelrofen.sdk.inner;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The SDK's device id and the values it keeps in its own preferences.
 */
public class InnerUtil {
    private static final String KEY_DEVICE_ID = "PELROFEN-SDK-DEVICE-ID";
    private final SharedPreferences mPreferences;

    public InnerUtil(Context context) {
        mPreferences = context.getSharedPreferences("pelrofen_sdk", Context.MODE_PRIVATE);
    }

    /** The system's ANDROID_ID; where there is none, an id made on first use and kept from then on. */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = mPreferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public long getLongData(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLongData(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public int getIntData(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setIntData(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }
}
