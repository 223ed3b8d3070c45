/*
 * React Native calls both factory methods with the application context while it builds its bridge.
 */
package com.obdetra.jcprint;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Gives React Native the label printer module, "JCPrinter".
 */
public class JCPrinterPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module bound to the given context; the singleton list cannot be
        // changed.
        return Collections.<NativeModule>singletonList(new JCPrinterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
