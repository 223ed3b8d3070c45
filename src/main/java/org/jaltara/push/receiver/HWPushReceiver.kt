package org.jaltara.push.receiver

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import org.jaltara.push.agent.HWPushAgent
import org.jaltara.push.utils.Log

class HWPushReceiver :PushReceiver() {

    /**
     * 接收到PUSH TOKEN，对TOKEN进行绑定操作
     *
     * @param context context
     * @param token 华为手机的Token
     */
    override fun onToken(context: Context, token: String, extras: Bundle) {
        // Without a registered handler, the token is dropped rather than kept for later.
        val handler = HWPushAgent.getInstance().messageHandler
                ?: return
        // The channel name goes with the token. The Xiaomi and Vivo receivers send "xiaomi" and
        // "vivo" to the same handler interface.
        handler.onReceiveToken(context, "huawei", token)
    }

    /**
     * 当有通知消息时会在此方法中接收到推送内容
     *
     * @param context context
     * @param event  通知的类型
     * @param extras Bundle数据，包括推送的所有的有效载荷.
     */
    override fun onEvent(context: Context, event: PushReceiver.Event?, extras: Bundle?) {

    }


    /**
     * 透传推送消息的回调函数<br></br>
     * 当有透传消息时会在此方法中接收到透传内容
     *
     * @param context context
     * @param msg 透传消息
     * @param bundle  bundle中包含了透传消息的其它信息，如belongId等
     * @return 如果返回false，则SDK在处理完onPushMsg接口后会主动发送消息上报至推送服务器，如果返回为true，则由调用者决定合适发送此消息。
     */
    override fun onPushMsg(context: Context, msg: ByteArray, bundle: Bundle): Boolean {
        return false
    }

    /**
     * Push连接状态的通知
     *
     * @param context context
     * @param pushState true表示连接状态正常; false表示连接断开
     */
    override fun onPushState(context: Context?, pushState: Boolean) {
        // Only logged. A lost connection triggers no reconnect or callback here.
        Log.d("HuaweiPushRevicer", "Push连接状态为:$pushState")
    }
}
