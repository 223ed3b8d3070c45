package com.obdetra.ngsrn.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class SystemUtils {

    /**
     * 1 when the package's task is in front, 2 when it has a task behind others, 0 when it has none.
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) return 0;
        for (int i = 0; i < tasks.size(); i++) {
            ActivityManager.RunningTaskInfo task = tasks.get(i);
            if (task.topActivity != null && packageName.equals(task.topActivity.getPackageName())
                    || task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return i == 0 ? 1 : 2;
            }
        }
        return 0;
    }

    /**
     * True on Huawei's EMUI: the system reports an EMUI version, or the maker is Huawei.
     */
    public static boolean isHWUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui")) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
