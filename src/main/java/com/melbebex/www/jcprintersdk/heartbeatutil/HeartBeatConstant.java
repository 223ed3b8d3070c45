package com.melbebex.www.jcprintersdk.heartbeatutil;

/**
 * Whether the connection heartbeat may use the link. Whoever takes the streams for a long
 * exchange of its own (a firmware upgrade) turns it off and back on when done.
 */
public class HeartBeatConstant {
    private static final HeartBeatConstant INSTANCE = new HeartBeatConstant();
    private volatile boolean mBeat = true;

    public static HeartBeatConstant getInstance() {
        return INSTANCE;
    }

    public void setBeat(boolean beat) {
        mBeat = beat;
    }

    public boolean isBeat() {
        return mBeat;
    }
}
