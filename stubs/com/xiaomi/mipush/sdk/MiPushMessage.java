// Stand-in for Xiaomi push's MiPushMessage: a pushed notification as the SDK hands it to the app's receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final String title;
    private final String description;
    private final HashMap<String, String> extra;

    public MiPushMessage(String title, String description, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        this.extra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
