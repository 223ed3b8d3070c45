package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Builds the frames of the printer's byte protocol (see Constant).
 */
public class DataGenerator {
    private static final Pattern VERSION = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})");

    /** A frame with the XOR check. */
    public static byte[] frame(int command, byte... data) {
        byte[] body = body(command, data);
        return wrap(body, new byte[]{(byte) xor(body, 0, body.length)});
    }

    /** A frame with the CRC-32 check; body is the command followed by its data. */
    public static byte[] generateCyclicRedundancyCheck(byte[] body) {
        return wrap(body, generateCyclicRedundancyCheckInstruction(body));
    }

    /** The CRC-32 of the bytes, high byte first. */
    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] data) {
        return ByteBuffer.allocate(4).putInt((int) crc32(data)).array();
    }

    /** The CRC-32 of the firmware as eight hex digits: the check value a CRC upgrade is given. */
    public static String generateCyclicRedundancyCheckValue(byte[] firmware) {
        return String.format("%08X", crc32(firmware));
    }

    /** The check value (hex), for the printer that asked for it. */
    public static byte[] generateCyclicRedundancyCheckSendInstruction(String checkValue) {
        byte[] value = ByteBuffer.allocate(4).putInt((int) Long.parseLong(checkValue, 16)).array();
        return generateCyclicRedundancyCheck(body(Constant.CRC_VALUE, value));
    }

    /** The upgrade request for a version "major.minor" (each 0 to 255); null for any other text. */
    public static byte[] generateUpdateFirmwareInstruction(String version) {
        Matcher m = VERSION.matcher(version == null ? "" : version);
        if (!m.matches() || Integer.parseInt(m.group(1)) > 255 || Integer.parseInt(m.group(2)) > 255) {
            return null;
        }
        return frame(Constant.UPDATE_FIRMWARE, (byte) Integer.parseInt(m.group(1)), (byte) Integer.parseInt(m.group(2)));
    }

    /** The printer's answer to an upgrade request: 0 accepted, 1 refused. */
    public static byte[] generateUpdateFirmwareInstructionCheck(int result) {
        return frame(Constant.UPDATE_FIRMWARE_REPLY, (byte) result);
    }

    /**
     * mode 0: the firmware block that request (a FIRMWARE_REQUEST frame) asks for; mode 1: the end
     * of the transfer with the firmware's length. XOR check.
     */
    public static List<Byte> generateSendInstructionWithBbc(byte[] request, int mode, byte[] firmware, int fileLength) {
        byte[] body = transfer(request, mode, firmware, fileLength);
        return toList(frame(body[0], Arrays.copyOfRange(body, 1, body.length)));
    }

    /** As generateSendInstructionWithBbc, with the CRC-32 check. */
    public static List<Byte> generateSendInstructionWithCrc(byte[] request, int mode, byte[] firmware, int fileLength) {
        return toList(generateCyclicRedundancyCheck(transfer(request, mode, firmware, fileLength)));
    }

    public static int xor(byte[] data, int from, int to) {
        int check = 0;
        for (int i = from; i < to; i++) {
            check ^= data[i];
        }
        return check & 0xFF;
    }

    private static byte[] transfer(byte[] request, int mode, byte[] firmware, int fileLength) {
        if (mode == 1) {
            return body(Constant.FIRMWARE_END, ByteBuffer.allocate(4).putInt(fileLength).array());
        }
        int block = ((request[3] & 0xFF) << 8) | (request[4] & 0xFF);
        int size = ((request[5] & 0xFF) << 8) | (request[6] & 0xFF);
        int length = Math.min(size, fileLength - block * size);
        byte[] data = new byte[length + 3];
        data[0] = request[3];
        data[1] = request[4];
        data[2] = (byte) length;
        System.arraycopy(firmware, block * size, data, 3, length);
        return body(Constant.FIRMWARE_BLOCK, data);
    }

    private static byte[] body(int command, byte[] data) {
        byte[] body = new byte[data.length + 1];
        body[0] = (byte) command;
        System.arraycopy(data, 0, body, 1, data.length);
        return body;
    }

    private static byte[] wrap(byte[] body, byte[] check) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(body.length + check.length + 4);
        frame.write(0x55);
        frame.write(0x55);
        frame.write(body, 0, body.length);
        frame.write(check, 0, check.length);
        frame.write(0xAA);
        frame.write(0xAA);
        return frame.toByteArray();
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static List<Byte> toList(byte[] bytes) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }
}
