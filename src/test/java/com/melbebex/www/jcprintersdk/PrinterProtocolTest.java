/*
 * Tests the printer SDK's D11 and TSC setters and getters and the D11 firmware upgrade against a
 * Printer served over two pipes. It checks the codes returned and what the printer then holds, and
 * every case first links a fresh printer with the hardware version it needs.
 */
package com.melbebex.www.jcprintersdk;

import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoSetter;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import standin.Printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PrinterProtocolTest {
    private PipedOutputStream out;
    private PipedInputStream in;
    private Printer printer;

    @Test
    public void d11SettingsAreClampedAndThePrinterDecides() throws Exception {
        link(1.0);
        D11PrinterInfoSetter d11 = new D11PrinterInfoSetter();
        // Values out of range are clamped, not refused: density 7 is stored as 3, speed 0 as 1,
        // shutdown 10 as 4, and each call returns 0.
        assertEquals(0, d11.setPrinterDensity("3.0", 7, out, in, null));
        assertEquals(0, d11.setPrinterSpeed("1.0", 0, out, in, null));
        assertEquals(0, d11.setPrinterAutoShutDownTime("1.0", 10, out, in, null));
        assertEquals(3, (int) printer.settings.get("DENSITY"));
        assertEquals(1, (int) printer.settings.get("SPEED"));
        assertEquals(4, (int) printer.settings.get("SHUTDOWN"));
        assertEquals(-2, d11.setLabelType(3, "1.0", out, in, null));
        // this printer takes label types 1 to 3 and refuses 5
        assertEquals(-1, d11.setLabelType(5, "1.0", out, in, null));
        assertEquals(0, d11.setLabelType(1, "1.0", out, in, null));
    }

    @Test
    public void d11FirmwareUpgradeByBlockCheckOrCrcAndItsErrors() throws Exception {
        byte[] firmware = new byte[450];
        new Random(1).nextBytes(firmware);
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The CRC32 of the firmware as eight zero-padded lower-case hex digits, the check value
        // the hardware 2.0 upgrade is given.
        String check = String.format("%08x", crc.getValue());

        // On hardware 1.0 no check value is needed; afterwards the printer holds the sent bytes
        // and version "1.2".
        assertEquals("success", upgrade(1.0, "1.2", "1.5", firmware, null, false));
        assertArrayEquals(firmware, printer.firmware);
        assertEquals("1.2", printer.firmwareVersion);
        assertEquals("success", upgrade(2.0, "1.2", "2.0", firmware, check, false));

        // Code 4 covers bad arguments: no firmware, a version starting with "v", and on hardware
        // 2.0 an empty check.
        assertEquals("abnormal 4", upgrade(1.0, "1.2", "1.0", null, null, false));
        assertEquals("abnormal 4", upgrade(1.0, "v1.2", "1.0", firmware, null, false));
        assertEquals("abnormal 4", upgrade(2.0, "1.2", "2.0", firmware, "", false));
        // the printer refuses a version not newer than its own
        assertEquals("abnormal 5", upgrade(1.0, "1.0", "1.0", firmware, null, false));
        // Nothing answers on these streams, so the upgrade ends with 6.
        assertEquals("abnormal 6", upgrade("1.2", "1.0", firmware, null, false, new ByteArrayOutputStream(), new ByteArrayInputStream(new byte[0])));
        // A check that differs from the CRC32 of the sent bytes ends with 9.
        assertEquals("abnormal 9", upgrade(2.0, "1.2", "2.0", firmware, "0badc0de", false));
        // Cancelling at the first progress report leaves no result, and the printer keeps version
        // "1.0".
        assertNull(upgrade(1.0, "1.2", "1.0", firmware, null, true));
        assertEquals("1.0", printer.firmwareVersion);
    }

    @Test
    public void tscSettingsAreReadBack() throws Exception {
        link(1.0);
        TSCPrinterInfoSetter setter = new TSCPrinterInfoSetter();
        TSCPrinterInfoGetter getter = new TSCPrinterInfoGetter();
        assertEquals(0, setter.setPrinterDensity(null, 20, out, in, null));
        assertEquals(15, getter.getPrinterDensity(out, in, null));
        // 0 is within TSC's range but not this printer's, so it keeps 15
        assertEquals(-1, setter.setPrinterDensity(null, 0, out, in, null));
        assertEquals(0, setter.setPrinterSpeed("", 9, out, in, null));
        // Speed 9 is clamped to 5; an empty version string does not stop the call.
        assertEquals(5, (int) printer.settings.get("SPEED"));
        assertEquals(0, setter.setLabelType(0, "", out, in, null));
        // Label type 0 is accepted but reads back as 1.
        assertEquals(1, getter.getLabelType(out, in, null));

        // Reading the language or the printer information, and setting the language, each end in
        // -2 here.
        assertEquals(-2, getter.getPrinterLanguage(out, in, null));
        assertEquals(-2, getter.getPrinterInformation(out, in, null).isSupportGetPrinterInfo);
        assertEquals(-2, setter.setPrinterLanguage("", 1, out, in, null));
    }

    private void link(double hardwareVersion) throws Exception {
        PipedInputStream printerIn = new PipedInputStream();
        // The SDK writes into out, which feeds printerIn for the printer; the printer's writes
        // come back on in.
        out = new PipedOutputStream(printerIn);
        in = new PipedInputStream();
        printer = Printer.serve(printerIn, new PipedOutputStream(in));
        printer.hardwareVersion = hardwareVersion;
    }

    private String upgrade(double printerHardware, String version, String hardwareVersion, byte[] firmware, String check, boolean cancel) throws Exception {
        link(printerHardware);
        return upgrade(version, hardwareVersion, firmware, check, cancel, out, in);
    }

    /** The upgrade's result, null when it ended without one; cancel stops it at the first progress. */
    private String upgrade(String version, String hardwareVersion, byte[] firmware, String check, boolean cancel, OutputStream out, InputStream in) throws Exception {
        D11PrinterInfoSetter d11 = new D11PrinterInfoSetter();
        String[] result = new String[1];
        // Cleared before the request; the wait below takes its coming back on as the end of the
        // upgrade.
        HeartBeatConstant.getInstance().setBeat(false);
        d11.setUpdateFirmwareRequest(version, hardwareVersion, firmware, check, out, in, new UpDateDeviceSoftWareCallback() {
            @Override public void onUpdateAbnormal(int code) { result[0] = "abnormal " + code; }
            @Override public void onUpgradeProgress(String progress) { if (cancel) d11.cancelUpdateFirmwareRequest(); }
            @Override public void onUpgradeSuccess() { result[0] = "success"; }
        });
        // Waits at most 500 rounds of 20 ms, 10 s, then returns whatever the callback left, null
        // if nothing.
        for (int i = 0; i < 500 && !HeartBeatConstant.getInstance().isBeat(); i++) {
            Thread.sleep(20);
        }
        return result[0];
    }
}
