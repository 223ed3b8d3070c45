/*
 * Tests the React Native JCPrinter module in a Robolectric MainActivity with shadow Bluetooth:
 * searching, connecting and pairing, and printing a QR label. The module is driven through its
 * calls and system broadcasts. Its state is read back from the last updateDeviceList event sent to
 * JavaScript, from isConnected's promise and from toasts.
 */
package com.obdetra.jcprint;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melbebex.www.jcprintersdk.Constant;
import com.obdetra.ngsrn.JsPromise;
import com.obdetra.ngsrn.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import standin.Printer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_NONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JCPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private MainActivity activity;
    private JCPrinterModule module;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = (JCPrinterModule) activity.getNativeModule("JCPrinter");
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    @Test
    public void searchListsNamedPrintersAndTellsWhatIsMissing() throws Exception {
        // Class 0x20C differs from the printers' 1664, and the phone stays out of every list
        // below, bonded or found.
        BluetoothDevice phone = device(9, "Phone", 0x20C, BOND_BONDED);
        search(device(1, "A", 1664, BOND_BONDED), phone, device(8, null, 1664, BOND_BONDED));
        // Only A is listed, as 12, the BOND_BONDED value; the unnamed device is left out as the
        // phone is.
        assertEquals("A:12", devices());
        assertTrue(adapter.isDiscovering());
        // A found device is added after the bonded ones with BOND_NONE's 10; finding the phone
        // changes nothing.
        broadcast(BluetoothDevice.ACTION_FOUND, device(2, "B", 1664, BOND_NONE));
        broadcast(BluetoothDevice.ACTION_FOUND, phone);
        assertEquals("A:12 B:10", devices());

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION);
        module.searchBluetooth();
        assertEquals("请开启位置权限,用于搜索蓝牙设备", ShadowToast.getTextOfLatestToast());
        // Coarse location is still denied, yet the toast changes, so a disabled adapter is
        // reported before a missing permission.
        shadowOf(adapter).setEnabled(false);
        module.searchBluetooth();
        assertEquals("请开启蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectOpensBondedPrintersAndPairsOthers() throws Exception {
        BluetoothDevice a = device(1, "A", 1664, BOND_BONDED), b = device(2, "B", 1664, BOND_BONDED), c = device(3, "C", 1664, BOND_NONE);
        search(a);
        broadcast(BluetoothDevice.ACTION_FOUND, b);
        broadcast(BluetoothDevice.ACTION_FOUND, c);
        printerOn(a);
        // The argument is the index in the list A, B, C; A's status becomes 14 once connected.
        module.connectBluetooth(0);
        assertEquals("A:14 B:12 C:10", devices());
        // Robolectric hands every device the same socket until reset: B's connection gets its own.
        ShadowBluetoothDevice.reset();
        printerOn(b);
        // Connecting B sets A back to 12, so the new connection replaces the old one.
        module.connectBluetooth(1);
        assertEquals("A:12 B:14 C:10", devices());
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, b);
        assertEquals("A:12 B:12 C:10", devices());
        module.disconnectBluetooth();
        assertEquals(false, connected());

        // Lets the shadow's createBond succeed, so connecting the unbonded C starts pairing with a
        // toast and leaves the list as it was.
        shadowOf(c).setCreatedBond(true);
        module.connectBluetooth(2);
        assertEquals("开始配对", ShadowToast.getTextOfLatestToast());
        assertEquals("A:12 B:12 C:10", devices());
        // The module answers this request with PIN "0000" and a confirmation, and C then shows as
        // bonded, 12.
        app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, c), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("0000".getBytes(), shadowOf(c).getPin());
        assertTrue(shadowOf(c).getPairingConfirmation());
        assertEquals("A:12 B:12 C:12", devices());
    }

    @Test
    public void printSendsTheLabelOnlyWhileConnected() throws Exception {
        BluetoothDevice a = device(1, "A", 1664, BOND_BONDED);
        search(a);
        // Without a connection, print only shows a toast, and isConnected still gives false.
        module.print("hello", 5, 5, 30, 2, "label", 0, 0, 0);
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(false, connected());
        Printer printer = printerOn(a);
        module.connectBluetooth(0);
        assertEquals(true, connected());

        assertEquals("打印完成", print());
        BitMatrix page = printer.pages.get(0);
        // The page must be 376 by 376 dots (47 * 8) and decode as a QR code reading "hello".
        assertEquals(47 * 8, page.getWidth());
        assertEquals(47 * 8, page.getHeight());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = page.get(i % page.getWidth(), i / page.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        assertEquals("hello", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)))).getText());

        // With the printer reporting its cover open, print ends with another toast and no second
        // page arrives.
        printer.status = Constant.STATUS_COVER_OPEN;
        assertEquals("产生打印异常", print());
        assertEquals(1, printer.pages.size());

        // After destroy the module is disconnected, discovery is off, and a later ACTION_FOUND
        // sends no further event to JavaScript.
        module.destroy();
        assertEquals(false, connected());
        assertFalse(adapter.isDiscovering());
        int events = activity.getReactApplicationContext().getJSCalls().size();
        broadcast(BluetoothDevice.ACTION_FOUND, device(2, "B", 1664, BOND_NONE));
        assertEquals(events, activity.getReactApplicationContext().getJSCalls().size());
    }

    private BluetoothDevice device(int n, String name, int deviceClass, int bondState) {
        // The address ends in the single digit n, so n must be 0 to 9 for getRemoteDevice to
        // accept it.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:0" + n);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private void search(BluetoothDevice... bonded) {
        // A LinkedHashSet keeps the bonded devices in the given order, which the expected lists
        // depend on.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(bonded)));
        module.init();
        module.searchBluetooth();
    }

    private void broadcast(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idles the main looper so the module's receiver has handled the broadcast before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The printer stand-in, switched on at the far end of the socket the device will give. */
    private Printer printerOn(BluetoothDevice device) throws Exception {
        // Any UUID will do: the module's own call later gets this same shadow socket, so the
        // printer reads what the module writes and answers on its input.
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        return Printer.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    /** The last updateDeviceList event's list, as name:status. */
    private String devices() throws Exception {
        // Only the very last JavaScript call is read, so this must follow something that sent
        // updateDeviceList; element 3 is the event's map, whose devices entry is a JSON array in a
        // string.
        List<List<Object>> calls = activity.getReactApplicationContext().getJSCalls();
        JSONArray list = new JSONArray((String) ((WritableMap) calls.get(calls.size() - 1).get(3)).toHashMap().get("devices"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            text.append(i > 0 ? " " : "").append(list.getJSONObject(i).getString("deviceName")).append(':').append(list.getJSONObject(i).getInt("deviceStatus"));
        }
        return text.toString();
    }

    private Object connected() {
        JsPromise promise = new JsPromise();
        module.isConnected(promise);
        return promise.value;
    }

    /** Prints a QR label and returns the toast that ends it. */
    private String print() throws InterruptedException {
        // Counts toasts first, then idles the main looper every 20 ms, up to 500 times, until a
        // new one shows, and returns the latest toast either way.
        int shown = ShadowToast.shownToastCount();
        module.print("hello", 5, 5, 30, 2, "label", 0, 0, 0);
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
