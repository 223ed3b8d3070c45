package org.jaltara.push.agent;

/**
 * A push channel's agent keeps the handler that its receiver hands tokens and messages to. The
 * handler is null until the channel is registered, and the receivers drop what they get till then.
 */
public abstract class PushAgent {

    protected IPushHandler messageHandler;

    public IPushHandler getMessageHandler() {
        return messageHandler;
    }
}
