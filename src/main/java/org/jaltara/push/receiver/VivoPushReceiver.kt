/*
 * Forwards Vivo push SDK callbacks to the handler held by VivoPushAgent. A received registration
 * ID is reported as a "vivo" token, and a clicked notification passes on its title, content and
 * params. Both callbacks return without acting when no handler is registered.
 */
package org.jaltara.push.receiver

import android.content.Context
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import org.jaltara.push.agent.VivoPushAgent

class VivoPushReceiver : OpenClientPushMessageReceiver() {
    /**
     * 接收TOKEN
     */
    override fun onReceiveRegId(context: Context, regId: String) {
        val handler = VivoPushAgent.getInstance().messageHandler ?: return
        handler.onReceiveToken(context, "vivo", regId)
    }


    override fun onNotificationMessageClicked(
        context: Context,
        upsNotificationMessage: UPSNotificationMessage
    ) {
        val handler = VivoPushAgent.getInstance().messageHandler ?: return
        handler.onNotificationMessageClicked(
            context,
            upsNotificationMessage.title,
            upsNotificationMessage.content,
            upsNotificationMessage.params
        )
    }
}
