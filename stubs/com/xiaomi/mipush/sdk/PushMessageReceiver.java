// Stand-in for Xiaomi push's PushMessageReceiver: the app's receiver for register results and notification arrivals and clicks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** "register" (a MiPushCommandMessage payload), "arrived" or "clicked" (a MiPushMessage payload). */
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_PAYLOAD = "mipush_payload";

    /**
     * Only register results, arrivals and clicks are dispatched here, so
     * onReceivePassThroughMessage and onCommandResult are never called, unlike the Xiaomi SDK,
     * which delivers pass-through messages and command results to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("register".equals(type) && payload instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
        } else if ("arrived".equals(type) && payload instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else if ("clicked".equals(type) && payload instanceof MiPushMessage) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
