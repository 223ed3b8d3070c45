// Stand-in for React Native's ReactNativeHost. The real host runs the JavaScript bundle on Android-only
// native libraries; this one keeps the part the Java side sees: one ReactApplicationContext, the native
// modules of every package by the name JavaScript uses (NativeModules.X), and the view managers by name.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    /** Creates the context and every package's modules once, as the real instance manager does. */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    mModules.put(module.getName(), module);
                }
                for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
                    mViewManagers.put(viewManager.getName(), viewManager);
                }
            }
            Log.i("ReactNativeHost", "bundle " + getJSMainModuleName() + ", native modules " + mModules.keySet());
        }
        return mReactContext;
    }

    /** The module JavaScript reaches as NativeModules[name], or null when no package created it. */
    public NativeModule getNativeModule(String name) {
        getReactApplicationContext();
        return mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        getReactApplicationContext();
        return mViewManagers.get(name);
    }
}
