/*
 * Starts Huawei push through one shared agent instance that holds the handler for tokens.
 */
package org.jaltara.push.agent;

import android.content.Context;

import com.huawei.hms.support.api.push.HuaweiPush;

import org.jaltara.push.utils.Log;

/**
 * Huawei HMS push: the token comes back to HWPushReceiver.onToken.
 */
public class HWPushAgent extends PushAgent {

    private static final HWPushAgent INSTANCE = new HWPushAgent();

    public static HWPushAgent getInstance() {
        return INSTANCE;
    }

    public void register(Context context, IPushHandler handler) {
        // Set before the token is requested, so the handler is in place when HMS answers.
        messageHandler = handler;
        Log.d("HWPushAgent", "requesting a Huawei push token");
        HuaweiPush.getToken(context);
    }
}
