// Stand-in for React Native's ReactActivity: the Activity that hosts the React root. It creates the
// host's modules on create, keeps the context's current activity, routes activity results to the
// context's ActivityEventListeners and permission results to the PermissionListener that asked.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public abstract class ReactActivity extends Activity implements PermissionAwareActivity {
    private PermissionListener mPermissionListener;

    /** The component the JavaScript side registers; the host starts it. */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    public ReactApplicationContext getReactApplicationContext() {
        return getReactNativeHost().getReactApplicationContext();
    }

    /** The module JavaScript finds as NativeModules[name]. */
    public NativeModule getNativeModule(String name) {
        return getReactNativeHost().getNativeModule(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactApplicationContext().setCurrentActivity(this);
        Log.i("ReactActivity", "start component " + getMainComponentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactApplicationContext().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getReactApplicationContext().getCurrentActivity() == this) {
            getReactApplicationContext().setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactApplicationContext().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
