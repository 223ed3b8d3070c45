// Stand-in for the HMS push token request: the service assigns this app on this device a token and broadcasts it to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HuaweiPush {

    private HuaweiPush() {
    }

    public static void getToken(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("hms:" + context.getPackageName() + ":" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName())
                .putExtra(PushReceiver.EXTRA_TOKEN, token));
    }
}
