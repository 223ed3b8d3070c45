// Stand-in for Huawei HMS push's PushReceiver: the app's receiver that the push service broadcasts tokens to.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Dispatches token broadcasts only; the real receiver also delivers push messages, events
        // and push state to these callbacks.
        if (ACTION_TOKEN.equals(intent.getAction()) && extras != null && extras.getString(EXTRA_TOKEN) != null) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract void onEvent(Context context, Event event, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public abstract void onPushState(Context context, boolean pushState);
}
