// Stand-in for the Bluetooth label printer (the device): it answers the printer's byte protocol
// (heartbeat, settings, pages, firmware upgrade) and the TSC text commands on a pair of streams,
// such as the far ends of the RFCOMM socket Robolectric's BluetoothDevice gives (the socket's
// ShadowBluetoothSocket output sink and input feeder).
package standin;

import com.google.zxing.common.BitMatrix;
import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.data.DataGenerator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class Printer implements Runnable {
    /** Each answer takes this long on the link. */
    private static final long LATENCY_MS = 20;
    /** The flash is erased before the first firmware block is asked for. */
    private static final long FLASH_ERASE_MS = 100;
    private static final int BLOCK_SIZE = 200;
    /** Each setting's least, greatest and default value. */
    private static final Map<String, int[]> RANGES = new HashMap<>();
    private static final Map<Integer, String> SETTING_COMMANDS = new HashMap<>();
    private static final Map<Integer, Integer> DATA_LENGTHS = new HashMap<>();

    static {
        RANGES.put("DENSITY", new int[]{1, 15, 3});
        RANGES.put("SPEED", new int[]{1, 5, 3});
        RANGES.put("LABELTYPE", new int[]{1, 3, 1});
        RANGES.put("PRINTMODE", new int[]{1, 2, 1});
        RANGES.put("SHUTDOWN", new int[]{1, 4, 2});
        SETTING_COMMANDS.put(Constant.SET_DENSITY, "DENSITY");
        SETTING_COMMANDS.put(Constant.SET_SPEED, "SPEED");
        SETTING_COMMANDS.put(Constant.SET_LABEL_TYPE, "LABELTYPE");
        SETTING_COMMANDS.put(Constant.SET_AUTO_SHUT_DOWN_TIME, "SHUTDOWN");
        for (int command : new int[]{Constant.HEART_BEAT, Constant.SET_DENSITY, Constant.SET_SPEED, Constant.SET_LABEL_TYPE,
                Constant.SET_AUTO_SHUT_DOWN_TIME, Constant.RESET, Constant.PAGE_END, Constant.PRINT_END, Constant.CRC_CONFIRM}) {
            DATA_LENGTHS.put(command, 1);
        }
        DATA_LENGTHS.put(Constant.PRINT_START, 4);
        DATA_LENGTHS.put(Constant.PAGE_START, 3);
        DATA_LENGTHS.put(Constant.UPDATE_FIRMWARE, 2);
        DATA_LENGTHS.put(Constant.CRC_VALUE, 4);
        DATA_LENGTHS.put(Constant.FIRMWARE_END, 4);
    }

    public final Map<String, Integer> settings = new ConcurrentHashMap<>();
    /**
     * The battery level stays fixed until a caller changes it and never drains, unlike a real
     * printer, which reports its actual charge.
     */
    public volatile int battery = 80;
    /** Status flags (Constant.STATUS_*); with any set the printer refuses to print. */
    public volatile int status;
    public volatile String firmwareVersion = "1.0";
    public volatile byte[] firmware;
    /** Hardware 2.0 and later take firmware in CRC-checked frames. */
    public volatile double hardwareVersion = 1.0;
    public final List<BitMatrix> pages = new CopyOnWriteArrayList<>();

    private final DataInputStream in;
    private final OutputStream out;
    private BitMatrix page;
    private int rowBytes;
    private int printed;
    private String upgradeVersion;
    private ByteArrayOutputStream received;
    private boolean crcUpgrade;
    private long checkValue;

    private Printer(InputStream fromHost, OutputStream toHost) {
        in = new DataInputStream(fromHost);
        out = toHost;
        reset();
    }

    /** Switches a printer on: it answers what comes on fromHost until that stream ends. */
    public static Printer serve(InputStream fromHost, OutputStream toHost) {
        Printer printer = new Printer(fromHost, toHost);
        Thread thread = new Thread(printer, "printer");
        thread.setDaemon(true);
        thread.start();
        return printer;
    }

    @Override
    public void run() {
        try {
            for (int b = next(); b != -1; b = next()) {
                if (b == 0x55) {
                    if (in.read() == 0x55) {
                        frame(in.read());
                    }
                } else if (b >= 'A' && b <= 'Z') {
                    command((char) b + line());
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    private void frame(int command) throws IOException, InterruptedException {
        byte[] data;
        if (command == Constant.PAGE_ROW) {
            data = read(rowBytes + 2);
        } else if (command == Constant.FIRMWARE_BLOCK) {
            byte[] head = read(3);
            data = Arrays.copyOf(head, 3 + (head[2] & 0xFF));
            in.readFully(data, 3, head[2] & 0xFF);
        } else if (DATA_LENGTHS.containsKey(command)) {
            data = read(DATA_LENGTHS.get(command));
        } else {
            return;
        }
        // the frame is taken when its check and tail are the ones its command and data call for
        byte[] expected = frameOf(body(command, data));
        if (Arrays.equals(read(expected.length - data.length - 3), Arrays.copyOfRange(expected, data.length + 3, expected.length))) {
            handle(command, data);
        }
    }

    private void handle(int command, byte[] data) throws IOException, InterruptedException {
        switch (command) {
            case Constant.HEART_BEAT:
                send(Constant.HEART_BEAT_REPLY, battery, status);
                break;
            case Constant.SET_DENSITY:
            case Constant.SET_SPEED:
            case Constant.SET_LABEL_TYPE:
            case Constant.SET_AUTO_SHUT_DOWN_TIME:
                send(command + Constant.SETTING_REPLY, set(SETTING_COMMANDS.get(command), data[0] & 0xFF) ? 1 : 0);
                break;
            case Constant.RESET:
                reset();
                break;
            case Constant.PRINT_START:
                if (status == 0) {
                    set("DENSITY", data[0]);
                    set("LABELTYPE", data[1]);
                    printed = 0;
                }
                send(Constant.PRINTER_STATUS, status);
                break;
            case Constant.PAGE_START:
                rowBytes = data[2] & 0xFF;
                page = new BitMatrix(Math.max(1, rowBytes * 8), Math.max(1, (int) number(data, 0, 2)));
                break;
            case Constant.PAGE_ROW:
                for (int x = 0; x < rowBytes * 8; x++) {
                    if ((data[2 + x / 8] & (0x80 >> (x % 8))) != 0) {
                        page.set(x, (int) number(data, 0, 2));
                    }
                }
                break;
            case Constant.PAGE_END:
                if (status != 0) {
                    send(Constant.PRINTER_STATUS, status);
                } else {
                    // The page is only kept in memory as a bit matrix, where a real printer puts
                    // it on a label.
                    pages.add(page);
                    printed++;
                    send(Constant.PAGE_PRINTED, printed >> 8, printed);
                }
                break;
            case Constant.PRINT_END:
                send(Constant.PRINT_END_REPLY, 1);
                break;
            case Constant.UPDATE_FIRMWARE:
                upgradeVersion = (data[0] & 0xFF) + "." + (data[1] & 0xFF);
                if (!isNewer(upgradeVersion, firmwareVersion)) {
                    send(Constant.UPDATE_FIRMWARE_REPLY, 1);
                    break;
                }
                send(Constant.UPDATE_FIRMWARE_REPLY, 0);
                received = new ByteArrayOutputStream();
                crcUpgrade = hardwareVersion >= 2.0;
                // The erase is only a fixed pause here, since there is no flash to clear.
                Thread.sleep(FLASH_ERASE_MS);
                if (crcUpgrade) {
                    send(Constant.CRC_REQUEST, 1);
                } else {
                    requestBlock();
                }
                break;
            case Constant.CRC_VALUE:
                checkValue = number(data, 0, 4);
                requestBlock();
                break;
            case Constant.FIRMWARE_BLOCK:
                // only the block that continues the firmware is kept; the next one is asked for
                if (number(data, 0, 2) * BLOCK_SIZE == received.size()) {
                    received.write(data, 3, data[2] & 0xFF);
                }
                requestBlock();
                break;
            case Constant.FIRMWARE_END:
                CRC32 crc = new CRC32();
                crc.update(received.toByteArray());
                boolean complete = number(data, 0, 4) == received.size() && (!crcUpgrade || crc.getValue() == checkValue);
                send(Constant.FIRMWARE_RESULT, complete ? 1 : 0);
                if (complete && !crcUpgrade) {
                    install();
                }
                break;
            case Constant.CRC_CONFIRM:
                install();
                break;
        }
    }

    /** TSC text: "NAME value" sets, "NAME?" is answered with the value, "RESET" restores the defaults. */
    private void command(String line) throws IOException, InterruptedException {
        if (line.endsWith("?")) {
            Integer value = settings.get(line.substring(0, line.length() - 1));
            if (value != null) {
                Thread.sleep(LATENCY_MS);
                out.write((value + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } else if (line.equals("RESET")) {
            reset();
        } else if (line.split(" ").length == 2) {
            set(line.split(" ")[0], Integer.parseInt(line.split(" ")[1]));
        }
    }

    /** Takes a value within the setting's range. */
    private boolean set(String name, int value) {
        int[] range = RANGES.get(name);
        if (value < range[0] || value > range[1]) {
            return false;
        }
        settings.put(name, value);
        return true;
    }

    private void reset() {
        for (Map.Entry<String, int[]> range : RANGES.entrySet()) {
            settings.put(range.getKey(), range.getValue()[2]);
        }
    }

    private void install() {
        // Installing only keeps the received bytes and takes the new version number, and nothing
        // is written to flash or run, unlike a real printer's firmware upgrade.
        firmware = received.toByteArray();
        firmwareVersion = upgradeVersion;
    }

    private void requestBlock() throws IOException, InterruptedException {
        int block = (received.size() + BLOCK_SIZE - 1) / BLOCK_SIZE;
        send(Constant.FIRMWARE_REQUEST, block >> 8, block, BLOCK_SIZE >> 8, BLOCK_SIZE);
    }

    private void send(int command, int... data) throws IOException, InterruptedException {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        Thread.sleep(LATENCY_MS);
        out.write(frameOf(body(command, bytes)));
        out.flush();
    }

    /** The firmware transfer's frames carry a CRC-32 on hardware 2.0 and later, all others an XOR. */
    private byte[] frameOf(byte[] body) {
        boolean crc = crcUpgrade && (body[0] & 0xFF) >= Constant.FIRMWARE_REQUEST && (body[0] & 0xFF) <= Constant.CRC_CONFIRM;
        return crc ? DataGenerator.generateCyclicRedundancyCheck(body) : DataGenerator.frame(body[0], Arrays.copyOfRange(body, 1, body.length));
    }

    private static byte[] body(int command, byte[] data) {
        byte[] body = new byte[data.length + 1];
        body[0] = (byte) command;
        System.arraycopy(data, 0, body, 1, data.length);
        return body;
    }

    private static long number(byte[] data, int from, int length) {
        long n = 0;
        for (int i = from; i < from + length; i++) {
            n = (n << 8) | (data[i] & 0xFF);
        }
        return n;
    }

    private static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        int major = Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0]));
        return major > 0 || major == 0 && Integer.parseInt(a[1]) > Integer.parseInt(b[1]);
    }

    /**
     * The next byte. A busy link is polled, since a piped stream wakes a blocked reader only when
     * the writer flushes; an idle one is waited on, which also sees the host close it.
     */
    private int next() throws IOException, InterruptedException {
        for (int i = 0; i < 200 && in.available() == 0; i++) {
            Thread.sleep(5);
        }
        return in.read();
    }

    private byte[] read(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private String line() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
