/*
 * Picks one push service for the device and registers the caller's handler with it. Each
 * initialize call registers exactly one agent: MiPushAgent, HWPushAgent or, as the fallback,
 * JPushAgent.
 */
package org.jaltara.push.manager

import android.content.Context
import org.jaltara.push.agent.HWPushAgent
import org.jaltara.push.agent.IPushHandler
import org.jaltara.push.agent.JPushAgent
import org.jaltara.push.agent.MiPushAgent
import org.jaltara.push.utils.DeviceUtils

class WDPushManager private constructor() {

    companion object {
        val instance: WDPushManager
            get() {
                if (mInstance == null) {
                    mInstance = WDPushManager()
                }
                return mInstance!!
            }
        /**
         * 初始化
         */
        fun initialize(context: Context,messageHandler: IPushHandler) {
            // The MIUI check runs first, so a device that passes both checks uses Xiaomi push.
            if (DeviceUtils.isMiui) {
                MiPushAgent.getInstance().register(context,messageHandler)
            } else if (DeviceUtils.isSupportHWPush) {
                HWPushAgent.getInstance().register(context,messageHandler)
            } else {
                JPushAgent.getInstance().register(context,messageHandler)
            }
        }

        private var mInstance: WDPushManager? = null
    }




}
