// Stand-in for WeCom's SDK WWAPIFactory: creates the IWWAPI that sends messages to the WeCom app by Intent.
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.wework.api.model.WWBaseMessage;

public class WWAPIFactory {
    public static final String WEWORK_PACKAGE = "com.tencent.wework";
    public static final String ACTION_SEND = "com.tencent.wework.api.SEND_MESSAGE";
    public static final String EXTRA_SCHEMA = "schema";

    public static IWWAPI createWWAPI(Context context) {
        return new WWAPI(context.getApplicationContext());
    }

    private static class WWAPI implements IWWAPI {
        private final Context context;
        private String schema;

        WWAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String schema) {
            this.schema = schema;
            return !TextUtils.isEmpty(schema);
        }

        @Override
        public boolean sendMessage(WWBaseMessage message) {
            try {
                context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            Bundle extras = new Bundle();
            message.toBundle(extras);
            extras.putString(EXTRA_SCHEMA, schema);
            Intent intent = new Intent(ACTION_SEND).setPackage(WEWORK_PACKAGE).putExtras(extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
