/*
 * Registers the app with Xiaomi push through one shared agent, using the app id and key kept in
 * the app's string resources.
 */
package org.jaltara.push.agent;

import android.content.Context;

import com.obdetra.ngsrn.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jaltara.push.utils.Log;

/**
 * Xiaomi push: the registration id comes back to MiMessageReceiver.onReceiveRegisterResult.
 */
public class MiPushAgent extends PushAgent {

    private static final MiPushAgent INSTANCE = new MiPushAgent();

    public static MiPushAgent getInstance() {
        return INSTANCE;
    }

    public void register(Context context, IPushHandler handler) {
        // Stored before registerPush is called, so the registration result finds a handler
        // waiting.
        messageHandler = handler;
        Log.d("MiPushAgent", "registering with Xiaomi push");
        MiPushClient.registerPush(context, context.getString(R.string.mipush_app_id), context.getString(R.string.mipush_app_key));
    }
}
