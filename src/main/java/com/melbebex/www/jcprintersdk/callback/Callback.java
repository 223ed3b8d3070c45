package com.melbebex.www.jcprintersdk.callback;

/**
 * Connection events of JCAPI. The status reports come from the printer's heartbeat answer.
 */
public interface Callback {
    /** The printer at this address answered on the new connection; type is the one it was opened with. */
    void onConnectSuccess(String address, int type);

    void onDisConnect();

    /** Battery level in percent. */
    void onElectricityChange(int electricity);

    /** 1 when the cover is open, else 0. */
    void onCoverStatus(int coverStatus);

    /** 1 when the printer is out of paper, else 0. */
    void onPaperStatus(int paperStatus);

    /** The printer stopped answering the heartbeat; the connection has been closed. */
    void onHeartDisConnect();
}
