package org.jaltara.push.agent

import android.content.Context

/**
 * What the push receivers hand on: the channel name ("xiaomi", "huawei", "vivo", "jpush") with each
 * token, and the title, text and extras of each notification.
 */
interface IPushHandler {
    fun onNotificationMessageClicked(context: Context, title: String, content: String?, extras: Map<String, String>?)

    fun onReceiveToken(context: Context, channel: String, token: String)

    fun onNotificationMessageArrived(context: Context, title: String, content: String?)
}
