// Stand-in for WeCom's (WeChat Work) SDK IWWAPI: the app's link to the WeCom app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    /** Keeps the schema WeCom calls back on; true when there is one. */
    boolean registerApp(String schema);

    /** Hands the message to the WeCom app; false when WeCom is not installed. */
    boolean sendMessage(WWBaseMessage message);
}
