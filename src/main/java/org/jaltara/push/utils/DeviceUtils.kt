package org.jaltara.push.utils

import android.os.Build

/**
 * Which vendor push the device has, from its build properties.
 */
object DeviceUtils {

    /** MIUI names its version in ro.miui.ui.version.name (e.g. "V12"); other ROMs leave it unset. */
    val isMiui: Boolean
        get() = !systemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    /** HMS push comes with Huawei's own devices. */
    val isSupportHWPush: Boolean
        get() = "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)

    // android.os.SystemProperties is hidden from apps, so it is reached by reflection.
    private fun systemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    } catch (e: ReflectiveOperationException) {
        null
    }
}
