// Stand-in for React Native's NativeModule: what JavaScript finds by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
