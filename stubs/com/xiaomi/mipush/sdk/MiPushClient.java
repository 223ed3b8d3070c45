// Stand-in for Xiaomi push's MiPushClient.registerPush: assigns a registration id and broadcasts the result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Made locally, always with code 0; the real client obtains the id from the push server,
        // which can fail.
        String regId = UUID.nameUUIDFromBytes((appId + ":" + appKey + ":" + context.getPackageName() + ":" + device)
                .getBytes(StandardCharsets.UTF_8)).toString();
        MiPushCommandMessage result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, "register").putExtra(PushMessageReceiver.EXTRA_PAYLOAD, result));
    }
}
