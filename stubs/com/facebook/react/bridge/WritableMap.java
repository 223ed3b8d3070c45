// Stand-in for React Native's WritableMap: a map handed to JavaScript.
package com.facebook.react.bridge;

import java.util.Map;

public interface WritableMap {
    void putInt(String key, int value);

    void putString(String key, String value);

    Map<String, Object> toHashMap();
}
