// Stand-in for React Native's ViewManager: creates the native view of a JavaScript component.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactContext;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ReactContext reactContext);

    /** What the host calls when JavaScript renders the component. */
    public T createView(ReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}
