package com.melbebex.www.jcprintersdk.data;

import java.util.Arrays;

/**
 * Reads the printer's answers (see Constant for the frame).
 */
public class DataCheck {
    /** Whether part occurs in data as one run of bytes. */
    public static boolean isContainData(byte[] data, byte[] part) {
        search:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue search;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The first whole frame in data with one of the commands and a right XOR check, as its command
     * followed by its data; null when there is none.
     */
    public static byte[] findFrame(byte[] data, int... commands) {
        for (int i = 0; i + 5 < data.length; i++) {
            if (data[i] != 0x55 || data[i + 1] != 0x55 || !isOneOf(data[i + 2] & 0xFF, commands)) {
                continue;
            }
            // end: the first tail byte; the check byte before it makes the XOR of command to check 0
            for (int end = i + 4; end + 1 < data.length; end++) {
                if (data[end] == (byte) 0xAA && data[end + 1] == (byte) 0xAA && DataGenerator.xor(data, i + 2, end) == 0) {
                    return Arrays.copyOfRange(data, i + 2, end - 1);
                }
            }
        }
        return null;
    }

    private static boolean isOneOf(int command, int[] commands) {
        for (int c : commands) {
            if (c == command) {
                return true;
            }
        }
        return false;
    }
}
