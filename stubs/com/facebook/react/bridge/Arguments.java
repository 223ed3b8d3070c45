// Stand-in for React Native's Arguments: makes the maps passed to JavaScript, backed by a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Backed by a plain HashMap that takes only ints and strings, unlike React Native's native maps.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, Object> map = new HashMap<>();

            @Override
            public void putInt(String key, int value) {
                map.put(key, value);
            }

            @Override
            public void putString(String key, String value) {
                map.put(key, value);
            }

            @Override
            public Map<String, Object> toHashMap() {
                return map;
            }

            @Override
            public String toString() {
                return map.toString();
            }
        };
    }
}
