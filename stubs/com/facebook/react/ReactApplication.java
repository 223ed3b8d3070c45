// Stand-in for React Native's ReactApplication: the application hands its ReactNativeHost to the host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
