// Stand-in for WeCom's SDK message base: the sending app's identity, written into the Intent WeCom receives.
package com.tencent.wework.api.model;

import android.os.Bundle;

public abstract class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    /** Writes the message type and its fields into the extras. */
    public void toBundle(Bundle b) {
        b.putString("type", getClass().getSimpleName());
        b.putString("appPkg", appPkg);
        b.putString("appName", appName);
        b.putString("appId", appId);
        b.putString("agentId", agentId);
    }
}
