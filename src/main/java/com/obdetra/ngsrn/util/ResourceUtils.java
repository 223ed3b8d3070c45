package com.obdetra.ngsrn.util;

import android.content.res.Resources;

/**
 * Reads optional configuration resources: a build may leave one out, and then the default applies.
 */
public class ResourceUtils {

    public static boolean getBooleanResourceValue(Resources resources, int id) {
        try {
            return resources.getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static String getStringResourceValue(Resources resources, int id) {
        try {
            return resources.getString(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
