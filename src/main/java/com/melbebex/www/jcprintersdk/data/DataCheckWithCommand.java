package com.melbebex.www.jcprintersdk.data;

import java.nio.charset.StandardCharsets;

/**
 * Reads the TSC printer's answers (without their CR LF) as numbers; -1 for an answer that is none.
 */
public class DataCheckWithCommand {
    public static int checkPrinterDensity(byte[] answer) {
        return number(answer);
    }

    public static int checkPrinterSpeed(byte[] answer) {
        return number(answer);
    }

    public static int checkPrinterLabelType(byte[] answer) {
        return number(answer);
    }

    private static int number(byte[] answer) {
        try {
            return Integer.parseInt(new String(answer, StandardCharsets.US_ASCII).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
