// Stand-in for AndPermission (com.yanzhenjie.permission): a runtime permission request that
// settles from the permissions' current state (ContextCompat.checkSelfPermission).
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    private AndPermission(Context context) {
        mContext = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        mGranted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        mDenied = denied;
        return this;
    }

    /** onGranted with all permissions when every one is granted, else onDenied with those that are not. */
    public void start() {
        // Only the current grant state is checked and the user is never asked, unlike
        // AndPermission, which requests the missing permissions and calls back once the user
        // answers.
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (mGranted != null) {
                mGranted.onAction(mPermissions);
            }
        } else if (mDenied != null) {
            mDenied.onAction(denied);
        }
    }
}
