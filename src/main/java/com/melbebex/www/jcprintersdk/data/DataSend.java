package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Exchanges with the printer over the connection's streams. Answers are awaited by polling, so
 * no read blocks past its time.
 */
public class DataSend {
    private static final long REPLY_TIMEOUT_MS = 2000;
    private static final long POLL_MS = 10;
    /** Room for the longest answer of a firmware upgrade (a CRC block request, 13 bytes). */
    private static final int UPGRADE_BUFFER_SIZE = 16;

    public static int printerDensitySetterInstructionSend(int density, OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        return settingSend(Constant.SET_DENSITY, density, outputStream, inputStream, callback, needReply);
    }

    public static int printerSpeedSetterInstructionSend(int speed, OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        return settingSend(Constant.SET_SPEED, speed, outputStream, inputStream, callback, needReply);
    }

    public static int printerLabelSetterInstructionSend(int labelType, OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        return settingSend(Constant.SET_LABEL_TYPE, labelType, outputStream, inputStream, callback, needReply);
    }

    public static int printerAutoShutDownTimeSetterInstructionSend(int autoShutDownTime, OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        return settingSend(Constant.SET_AUTO_SHUT_DOWN_TIME, autoShutDownTime, outputStream, inputStream, callback, needReply);
    }

    public static int printerResetSetterInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        return settingSend(Constant.RESET, 1, outputStream, inputStream, callback, needReply);
    }

    /**
     * Sends the upgrade request and returns a buffer holding the printer's answer frame, all zero
     * when none came. The upgrade reads its later answers into the same buffer.
     */
    public static byte[] updateDeviceSoftwareVersionInstructionSend(byte[] instruction, OutputStream outputStream, InputStream inputStream) {
        byte[] buffer = new byte[UPGRADE_BUFFER_SIZE];
        try {
            byte[] reply = exchange(outputStream, inputStream, instruction, REPLY_TIMEOUT_MS, Constant.UPDATE_FIRMWARE_REPLY);
            if (reply != null) {
                byte[] frame = DataGenerator.frame(reply[0], Arrays.copyOfRange(reply, 1, reply.length));
                System.arraycopy(frame, 0, buffer, 0, frame.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /** Drops what the printer sent and nobody read, and zeroes the buffer for the next answer. */
    public static void clearCatchStream(InputStream inputStream, byte[] buffer) throws IOException {
        inputStream.skip(inputStream.available());
        Arrays.fill(buffer, (byte) 0);
    }

    /** Drops unread input, sends the frame and waits for an answer with one of the commands. */
    public static byte[] exchange(OutputStream outputStream, InputStream inputStream, byte[] frame, long timeoutMs, int... replies) throws IOException {
        inputStream.skip(inputStream.available());
        outputStream.write(frame);
        outputStream.flush();
        return receive(inputStream, timeoutMs, replies);
    }

    /**
     * Reads until a frame with one of the commands has come, and returns its command and data;
     * null when the time is up or the thread is interrupted.
     */
    public static byte[] receive(InputStream inputStream, long timeoutMs, int... commands) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            int available = inputStream.available();
            if (available > 0) {
                received.write(chunk, 0, inputStream.read(chunk, 0, Math.min(available, chunk.length)));
                byte[] frame = DataCheck.findFrame(received.toByteArray(), commands);
                if (frame != null) {
                    return frame;
                }
            } else if (System.currentTimeMillis() >= end) {
                return null;
            } else {
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /**
     * With needReply the printer's answer decides: 0 when it took the value, -1 when it refused or
     * did not answer. Without, 0 once sent. A broken link gives -1 and is reported as a disconnect.
     */
    private static int settingSend(int command, int value, OutputStream outputStream, InputStream inputStream, Callback callback, boolean needReply) {
        byte[] frame = DataGenerator.frame(command, (byte) value);
        try {
            if (!needReply) {
                outputStream.write(frame);
                outputStream.flush();
                return 0;
            }
            byte[] reply = exchange(outputStream, inputStream, frame, REPLY_TIMEOUT_MS, command + Constant.SETTING_REPLY);
            return reply != null && reply[1] == 1 ? 0 : -1;
        } catch (IOException e) {
            callback.onDisConnect();
            return -1;
        }
    }
}
