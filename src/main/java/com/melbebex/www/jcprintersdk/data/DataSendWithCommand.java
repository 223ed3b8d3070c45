package com.melbebex.www.jcprintersdk.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends TSC text commands (DataGeneratorWithCommand).
 */
public class DataSendWithCommand {
    private static final int REQUEST_TIMES = 3;
    private static final long REPLY_TIMEOUT_MS = 1000;
    private static final long POLL_MS = 10;

    /**
     * Sends the question and returns the answer line with its CR LF. A question left unanswered
     * within the time is asked again, up to three times; after that, or on a broken link, the
     * answer is empty.
     */
    public static byte[] repeatRequestAndTimeout(OutputStream outputStream, InputStream inputStream, byte[] command) {
        try {
            for (int i = 0; i < REQUEST_TIMES; i++) {
                inputStream.skip(inputStream.available());
                outputStream.write(command);
                outputStream.flush();
                byte[] answer = readLine(inputStream);
                if (answer != null) {
                    return answer;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new byte[0];
    }

    /** Sends a command that the printer does not answer; false on a broken link. */
    public static boolean send(OutputStream outputStream, byte[] command) {
        try {
            outputStream.write(command);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The bytes up to and with the first LF, or null when none came in time. */
    private static byte[] readLine(InputStream inputStream) throws IOException, InterruptedException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (inputStream.available() > 0) {
                int b = inputStream.read();
                line.write(b);
                if (b == '\n') {
                    return line.toByteArray();
                }
            } else {
                Thread.sleep(POLL_MS);
            }
        }
        return null;
    }
}
