package org.jaltara.push.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import org.jaltara.push.utils.Log;

/**
 * JPush: the registration id comes by broadcast; the app declares no JPush receiver, so the agent
 * listens for it itself and hands it on as the "jpush" channel's token.
 */
public class JPushAgent extends PushAgent {

    private static final JPushAgent INSTANCE = new JPushAgent();

    public static JPushAgent getInstance() {
        return INSTANCE;
    }

    public void register(Context context, IPushHandler handler) {
        messageHandler = handler;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
                if (id != null && messageHandler != null) {
                    messageHandler.onReceiveToken(context, "jpush", id);
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(JPushInterface.ACTION_REGISTRATION_ID));
        Log.d("JPushAgent", "initializing JPush");
        JPushInterface.init(context);
    }
}
