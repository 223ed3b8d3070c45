package com.melbebex.www.jcprintersdk;

import com.melbebex.www.jcprintersdk.data.DataGenerator;

/**
 * The printer's byte protocol. A frame is 0x55 0x55, the command, its data, a check and 0xAA 0xAA.
 * The check is the XOR of command and data; only the firmware transfer of hardware 2.0 and later
 * uses the four-byte CRC-32 of them instead. Each command's data has a fixed length, except page
 * rows (their length is given by the page's start) and firmware blocks (they carry their length).
 */
public class Constant {
    /** Heartbeat (data 1); answered by HEART_BEAT_REPLY: battery percent, status flags. */
    public static final int HEART_BEAT = 0xDC;
    public static final int HEART_BEAT_REPLY = 0xDD;
    /** Status flags, as in printer.tsc.TSCPrintTask: 0 is ready. */
    public static final int STATUS_COVER_OPEN = 0x01;
    public static final int STATUS_NO_PAPER = 0x04;

    /** Settings (data: the value); answered by the command + SETTING_REPLY with 1 taken, 0 refused. */
    public static final int SET_DENSITY = 0x21;
    public static final int SET_SPEED = 0x22;
    public static final int SET_LABEL_TYPE = 0x23;
    public static final int SET_AUTO_SHUT_DOWN_TIME = 0x27;
    public static final int SETTING_REPLY = 0x10;
    /** Restart with the default settings (data 1); not answered. */
    public static final int RESET = 0x28;

    /** Job start: density, label type, total pages (two bytes); answered by PRINTER_STATUS. */
    public static final int PRINT_START = 0x01;
    /** Page start: rows (two bytes), bytes per row. */
    public static final int PAGE_START = 0x03;
    /** Row: its number (two bytes), then its dots, eight to a byte, first dot in the high bit. */
    public static final int PAGE_ROW = 0x85;
    /** Page end (data 1); answered by PAGE_PRINTED with the job's page number (two bytes), or PRINTER_STATUS. */
    public static final int PAGE_END = 0xE3;
    public static final int PAGE_PRINTED = 0xB3;
    /** The printer's status flags. */
    public static final int PRINTER_STATUS = 0xDB;
    /** Job end (data 1); answered by PRINT_END_REPLY. */
    public static final int PRINT_END = 0xF3;
    public static final int PRINT_END_REPLY = 0xF4;

    /** Firmware upgrade to version major.minor; answered by UPDATE_FIRMWARE_REPLY, 0 accepted, 1 refused. */
    public static final int UPDATE_FIRMWARE = 0xF5;
    public static final int UPDATE_FIRMWARE_REPLY = 0xF6;
    /** The printer asks for a block: block number (two bytes), block size (two bytes). */
    public static final int FIRMWARE_REQUEST = 0x9A;
    /** A block: its number (two bytes), length, bytes. */
    public static final int FIRMWARE_BLOCK = 0x9B;
    /** End of the transfer: the firmware's length (four bytes); answered by FIRMWARE_RESULT, 1 success, 0 failure. */
    public static final int FIRMWARE_END = 0x9C;
    public static final int FIRMWARE_RESULT = 0x9D;
    /** CRC transfer: the printer asks for the check value, the host sends it (four bytes) and confirms success. */
    public static final int CRC_REQUEST = 0x9E;
    public static final int CRC_VALUE = 0x9F;
    public static final int CRC_CONFIRM = 0xA0;

    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS = DataGenerator.frame(FIRMWARE_RESULT, (byte) 1);
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL = DataGenerator.frame(FIRMWARE_RESULT, (byte) 0);
    /** Command and data of the CRC transfer's frames, for DataGenerator.generateCyclicRedundancyCheck. */
    public static final byte[] REQUEST_CRC = {(byte) CRC_REQUEST, 1};
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC = {(byte) FIRMWARE_RESULT, 1};
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL_CRC = {(byte) FIRMWARE_RESULT, 0};
    public static final byte[] CONFIRM_RECEIVE_DATA_SUCCESS_CRC = {(byte) CRC_CONFIRM, 1};
}
