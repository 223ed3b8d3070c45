/*
 * Receives callbacks from the Xiaomi push SDK and forwards them to the handler stored in
 * MiPushAgent. Each callback does nothing when no handler is registered. Clicks send title,
 * description and extras; arrivals send title and description. Registration results update a
 * cached ID, which is then reported as a "xiaomi" token.
 */
package org.jaltara.push.receiver

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.jaltara.push.agent.MiPushAgent
import org.json.JSONException

class MiMessageReceiver : PushMessageReceiver() {

    /**
     * Keeps the last successful registration ID on this receiver instance, so a later failed
     * result can report an earlier ID again.
     */
    private var mRegId: String? = null

    /**
     * 透传消息回调
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
    }

    /**
     * 弹出式消息点击回调
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        try {
            val handler = MiPushAgent.getInstance().messageHandler ?: return
            handler.onNotificationMessageClicked(
                context,
                message.title,
                message.description,
                message.extra
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 弹出式消息到达回调
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        try {
            val handler = MiPushAgent.getInstance().messageHandler ?: return
            handler.onNotificationMessageArrived(
                context,
                message.title,
                message.description
            )

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        // Only the first argument is used; it stays null when the arguments are missing or empty.
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        if ("register" == command) {
            // A result code of 0 means success; any other code leaves mRegId as it was.
            if (message.resultCode == 0L) {
                mRegId = cmdArg1
            }
        }
        val regId = mRegId
        if (regId != null) {
            val handler = MiPushAgent.getInstance().messageHandler ?: return
            handler.onReceiveToken(context, "xiaomi", regId)
        }
    }

}
