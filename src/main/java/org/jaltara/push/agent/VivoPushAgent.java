package org.jaltara.push.agent;

/**
 * Vivo push. WDPushManager registers no Vivo channel, so the handler stays null and
 * VivoPushReceiver drops what it receives.
 */
public class VivoPushAgent extends PushAgent {

    private static final VivoPushAgent INSTANCE = new VivoPushAgent();

    public static VivoPushAgent getInstance() {
        return INSTANCE;
    }
}
