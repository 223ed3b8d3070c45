package com.melbebex.www.jcprintersdk.data;

import java.nio.charset.StandardCharsets;

/**
 * The text command set of TSC printers: one command a line, ended by CR LF. "NAME value" sets,
 * "NAME?" asks, and the printer answers a question with the value and CR LF.
 */
public class DataGeneratorWithCommand {
    public static byte[] generateSetPrinterDensityInstruction(int density) {
        return command("DENSITY " + density);
    }

    public static byte[] generateGetPrinterDensityInstruction() {
        return command("DENSITY?");
    }

    public static byte[] generateSetPrinterSpeedInstruction(int speed) {
        return command("SPEED " + speed);
    }

    public static byte[] generateGetPrinterSpeedInstruction() {
        return command("SPEED?");
    }

    public static byte[] generateSetPrinterLabelTypeInstruction(int labelType) {
        return command("LABELTYPE " + labelType);
    }

    public static byte[] generateGetPrinterLabelTypeInstruction() {
        return command("LABELTYPE?");
    }

    public static byte[] generateSetPrinterModeInstruction(int mode) {
        return command("PRINTMODE " + mode);
    }

    public static byte[] generateGetPrinterModeInstruction() {
        return command("PRINTMODE?");
    }

    public static byte[] generateSetPrinterResetInstruction() {
        return command("RESET");
    }

    private static byte[] command(String line) {
        return (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }
}
