// Stand-in for AndPermission's runtime Permission: the permission groups callers ask for.
package com.yanzhenjie.permission.runtime;

import android.Manifest;

public final class Permission {
    public static final class Group {
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
