// Stand-in for the JPush client: init registers the app on this device and broadcasts a registration id it makes
// from the package name and the device's ANDROID_ID.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private JPushInterface() {
    }

    public static void init(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID id = UUID.nameUUIDFromBytes(("jpush:" + context.getPackageName() + ":" + device).getBytes(StandardCharsets.UTF_8));
        // JPush registration ids are short hex strings
        String registrationId = Long.toHexString(id.getMostSignificantBits() & Long.MAX_VALUE);
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }
}
