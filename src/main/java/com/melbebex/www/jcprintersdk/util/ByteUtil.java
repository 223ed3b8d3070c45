package com.melbebex.www.jcprintersdk.util;

public class ByteUtil {
    /** The byte read as unsigned, 0 to 255. */
    public static int byte2int(byte b) {
        return b & 0xFF;
    }
}
