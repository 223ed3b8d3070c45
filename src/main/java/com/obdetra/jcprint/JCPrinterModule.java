/*
 * Bridges a Bluetooth label printer SDK to React Native as the module "JCPrinter". JavaScript
 * calls init first, which resets the device lists, registers a Bluetooth broadcast receiver and
 * gets the printer instance. searchBluetooth lists bonded printers and then starts discovery.
 * connectBluetooth takes a list index and either starts bonding or opens the printer. print sends
 * a one-page job with a QR code and optional text. The device and address lists are shared by the
 * receiver, the SDK callbacks and the bridge methods, and each change is pushed to JavaScript as
 * an "updateDeviceList" event carrying a JSON string; destroy undoes init.
 */
package com.obdetra.jcprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.obdetra.jcprint.bean.PrintDeviceInfo;
import com.obdetra.jcprint.utils.ClsUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.melbebex.www.jcprintersdk.JCAPI;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JCPrinterModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PrinterModule";
    private ReactApplicationContext reactContext;
    private Toast mToast;
    /**
     * Printers shown to JavaScript, in the order their indexes are used by connectBluetooth; each
     * entry's status is BOND_NONE, BOND_BONDED or 14, which this module uses for an opened
     * printer.
     */
    private List<PrintDeviceInfo> mPrintDeviceInfoList;
    private JCAPI mPrinter;
    /**
     * Index of the entry last opened by processPairedConnect or re-found connected during a
     * search, or -1 if none; it is used to set that entry back to bonded when another opens or on
     * disconnect.
     */
    private int mLastConnectSuccessItemPosition;
    /**
     * Name of the last printer opened; a new search uses it to mark that printer's fresh entry as
     * still connected.
     */
    private String mLastConnectSuccessDeviceName;
    /**
     * Addresses of the listed printers, filled in the same order as mPrintDeviceInfoList; the
     * receiver and SDK callbacks ignore any device whose address is not here.
     */
    private List<String> mDeviceAddressList;
    private PrintCallback mPrintCallback;
    /**
     * Status the chosen entry had when connect last ran; initVariable resets it to 0.
     */
    private int mLastState = 0;
    /**
     * Set false when a print starts, on timeout and on abnormal responses, and true when the SDK
     * reports the page completed.
     */
    private boolean printCompleted;

    private BluetoothAdapter mBluetoothAdapter;

    IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    public JCPrinterModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    /**
     * Creates the lists, so it must run before any method that reads or clears them; init is its
     * only caller.
     */
    private void initVariable() {
        printCompleted = false;
        mPrintDeviceInfoList = new ArrayList<>();
        mDeviceAddressList = new ArrayList<>();
        mLastConnectSuccessItemPosition = -1;
        mLastConnectSuccessDeviceName = "";
        mLastState = 0;
    }

    /**
     * Registers for discovery, pairing requests and link changes, routing each to a handler that
     * updates the device list.
     */
    private void initBroadCast() {
        //绑定广播接收者接收消息
        mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // 设置广播信息过滤
        mFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //搜索标签
                String action = intent.getAction();
                // The remote device is read once for every action, since all four filtered actions
                // carry it in EXTRA_DEVICE.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "processBluetoothPair: " + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // 周边远程设备

                    processBluetoothFound(device);
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    // 收到配对请求
                    processBluetoothPair(device);
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // 连接上某个蓝牙设备，不做处理
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // 断开蓝牙连接
                    processBluetoothDisconnected(device);
                }
            }
        };

        // Registered on the application's context, which destroy() unregisters from: the current
        // activity may be a new one by then, and Android rejects unregistering a receiver from a
        // context it was not registered on.
        getReactApplicationContext().registerReceiver(mReceiver, mFilter);
    }

    // 接到配对请求
    private void processBluetoothPair(BluetoothDevice device) {
        // Pairing requests for devices this module did not list are left to the system.
        String deviceAddress = device.getAddress();
        if (!mDeviceAddressList.contains(deviceAddress)) {
            return;
        }

        // Sets a fixed PIN and confirms pairing through ClsUtils, then aborts the broadcast so
        // later receivers do not handle the same request.
        try {
            // 确认配对
            ClsUtils.setPin(device.getClass(), device, "0000");
            ClsUtils.setPairingConfirmation(device.getClass(), device, true);
            mReceiver.abortBroadcast();

            // Marking the entry bonded means the next connectBluetooth on it opens the printer
            // instead of bonding again; if anything above throws, the list is not republished.
            for (PrintDeviceInfo printDeviceInfo : mPrintDeviceInfoList) {
                if (deviceAddress.equals(printDeviceInfo.getDeviceAddress())) {
                    printDeviceInfo.setDeviceStatus(BluetoothDevice.BOND_BONDED);
                }
            }

            updateDeviceList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts each entry to an object with deviceName, deviceAddress and deviceStatus; an entry
     * whose put throws is left out of the array.
     */
    private JSONArray printDeviceInfoListToJSON() {
        JSONArray list = new JSONArray();
        for(PrintDeviceInfo info : mPrintDeviceInfoList) {
            JSONObject entry = new JSONObject();
            try {
                entry.put("deviceName", info.getDeviceName());
                entry.put("deviceAddress", info.getDeviceAddress());
                entry.put("deviceStatus", info.getDeviceStatus());
                list.put(entry);
            } catch (Exception e) {

            }
        }
       return list;
    }

    private void updateDeviceList() {

        WritableMap params = Arguments.createMap();
        // JavaScript receives the list as one JSON string under "devices" and must parse it
        // itself.
        params.putString("devices", printDeviceInfoListToJSON().toString());
        this.sendEvent(reactContext, "updateDeviceList", params);
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listens by event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    // 发现一台蓝牙
    private void processBluetoothFound(BluetoothDevice device) {
        // A discovered device is listed only if its address is new, its name is not null and its
        // device class is 1664. A bonded printer gets BOND_BONDED, so connecting opens it
        // directly; any other bond state, including one still bonding, gets BOND_NONE, so
        // connecting starts bonding.
        String deviceAddress = device.getAddress();
        String deviceName = device.getName();
        // 1664 为打印机设备类型
        boolean isPrinter = device.getBluetoothClass().getDeviceClass() == 1664;
        //判断是在不否在list中,如果不在则添加到list，并判断是否是正确的打印机设备类型,如果是则添加进入list，否则不处理
        if ((!mDeviceAddressList.contains(deviceAddress))) {
            if (deviceName != null) {
                if (isPrinter) {
                    // The address is stored before the entry so both lists grow in step.
                    mDeviceAddressList.add(deviceAddress);
                    PrintDeviceInfo item = null;
                    // 添加进入list
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        item = new PrintDeviceInfo(device.getName(), deviceAddress, BluetoothDevice.BOND_BONDED);
                    } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        item = new PrintDeviceInfo(device.getName(), deviceAddress, BluetoothDevice.BOND_NONE);
                    }
                    mPrintDeviceInfoList.add(item);

                    updateDeviceList();
                }
            }
        }
    }

    /**
     * Only entries not marked bonded are refreshed: an opened entry (14) or an unbonded one takes
     * the device's current bond state. An entry already bonded is left as is and no event is sent.
     */
    private void processBluetoothDisconnected(BluetoothDevice device) {
        String deviceAddress = device.getAddress();
        //如果不在则不处理
        if (mDeviceAddressList.contains(deviceAddress)) {
            //从list中更新打印机状态
            for (PrintDeviceInfo item : mPrintDeviceInfoList) {
                // Addresses are unique in the list, so the loop returns at the first match.
                if (item.getDeviceAddress().equals(deviceAddress)) {
                    if (item.getDeviceStatus() != BluetoothDevice.BOND_BONDED) {
                        //更改状态
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            item.setDeviceStatus(BluetoothDevice.BOND_BONDED);
                        } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            item.setDeviceStatus(BluetoothDevice.BOND_NONE);
                        }
                        //更新设备列表
                        updateDeviceList();
                    }
                    return;
                }
            }
        }
    }

    // 初始化Print相关
    private void initPrint() {

        // The default adapter is null on hardware without Bluetooth, a case connect and destroy
        // check for.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The connection callback is given when the SDK instance is obtained; mPrintCallback is
        // built next and passed to each commitJob.
        mPrinter = JCAPI.getInstance(initCallback());
        initPrintCallback();
    }

    /**
     * Only a successful connection changes state; the other connection events are just logged.
     */
    private Callback initCallback() {
        return new Callback() {

            @Override
            public void onConnectSuccess(String address, int type) {
                //更改对应设备的状态
                if (mDeviceAddressList.contains(address)) {
                    for (PrintDeviceInfo item : mPrintDeviceInfoList) {
                        //获取对应设备后，更改设备状态
                        if (item.getDeviceAddress().equals(address)) {
                            // The check avoids a second event when processPairedConnect has
                            // already marked this entry opened.
                            if (item.getDeviceStatus() != 14) {
                                item.setDeviceStatus(14);//已连接状态
                                updateDeviceList();
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onDisConnect() {
                Log.d(TAG, "Callback onDisConnect");
            }

            @Override
            public void onElectricityChange(int electricity) {
                Log.d(TAG, "Callback onElectricityChange: " + electricity);
            }

            @Override
            public void onCoverStatus(int coverStatus) {
                Log.d(TAG, "Callback onCoverStatus: " + coverStatus);
            }

            @Override
            public void onPaperStatus(int paperStatus) {
                Log.d(TAG, "Bluetooth onPaperStatus: " + paperStatus);

            }

            @Override
            public void onHeartDisConnect() {
                Log.d(TAG, "Callback onHeartDisConnect");
            }
        };
    }

    /**
     * Job outcomes arrive here, and completion or a low error code closes the job opened by
     * startPrint.
     */
    private void initPrintCallback() {
        mPrintCallback = new PrintCallback() {

            /*printProgress是打印的页数进度*/
            @Override
            public void onPrintProgress(int printProgress) {
                Log.d(TAG, "PrintCallback onPrintProgress: " + "已打印到" + printProgress + "页");
            }

            /*在页码发送完成后会回调*/
            @Override
            public void onPrintPageCompleted() {
                // endPrint closes the job before the completion toast is shown.
                printCompleted = true;
                endPrint();
                if (printCompleted) {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("打印完成");
                        }
                    });
                }
            }

            /*页码接收超时*/
            @Override
            public void onPageNumberReceivingTimeout() {
                // A timeout only shows a message and does not call endPrint.
                printCompleted = false;
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("页码接收超时");
                    }
                });
            }

            @Override
            public void onRibbonUsed(double ribbonUsage) {

            }

            /*打印异常*/
            @Override
            public void onAbnormalResponse(int code) {
                printCompleted = false;
                // Codes below 8 end the job and report a print error; higher codes leave the job
                // open and only show a message.
                if (code < 8) {
                    endPrint();
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("产生打印异常");
                        }
                    });
                } else {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("产生其他异常");
                        }
                    });
                }
            }
        };
    }

    /**
     * The inited flag makes repeat calls do nothing until destroy clears it, so receivers are not
     * registered twice.
     */
    @ReactMethod
    public void init() {
        if (!inited) {
            inited = true;
            initVariable();
            initBroadCast();
            initPrint();
        }
    }

    private boolean inited;

    @ReactMethod
    public void searchBluetooth() {
        searchBluetoothDevice();
    }

    /**
     * itemPosition is an index into the device array most recently sent in "updateDeviceList".
     */
    @ReactMethod
    public void connectBluetooth(int itemPosition) {
        connect(itemPosition);
    }

    /**
     * Closes the printer and sets the last opened entry back to bonded so JavaScript shows it as
     * closed.
     */
    @ReactMethod
    public void disconnectBluetooth() {
        mPrinter.close();
        if (mLastConnectSuccessItemPosition != -1) {
            PrintDeviceInfo item = mPrintDeviceInfoList.get(mLastConnectSuccessItemPosition);
            item.setDeviceStatus(BluetoothDevice.BOND_BONDED);
            updateDeviceList();
        }
    }

    /**
     * Arguments are passed unchanged to printLabel; textY or textHeight of 0 select the defaults
     * applied in printPage.
     */
    @ReactMethod
    public void print (String content, double x, double y, double qrWidth, int errorLevel, String text, double textX, double textY, double textHeight) {

        printLabel (content, x, y, qrWidth, errorLevel, text, textX, textY, textHeight);
    }

    /**
     * Resolves true only when the SDK reports connection state 0, and false before init has
     * created the printer.
     */
    @ReactMethod
    public void isConnected(Promise promise) {
        if (mPrinter != null) {
            promise.resolve(mPrinter.isConnection() == 0);
        }
        else {
            promise.resolve(false);
        }
    }

    /**
     * JavaScript reaches this module under this name.
     */
    @Override
    public String getName() {
        return "JCPrinter";
    }



    /**
     * Only acts after init: closes the printer, unregisters the receiver and stops any discovery.
     * The lists stay as they are until the next init replaces them.
     */
    @ReactMethod
    public void destroy() {
        if (inited) {
            inited = false;
            mPrinter.close();
            getReactApplicationContext().unregisterReceiver(mReceiver);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Discovery is stopped first because it competes with connecting. An entry that is unbonded
     * starts bonding, a bonded entry is opened, and one already marked 14 matches neither branch
     * and is left alone. An index outside the list throws.
     */
    private void connect(int itemPosition) {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                //连接时先停止搜索
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        PrintDeviceInfo item = mPrintDeviceInfoList.get(itemPosition);
        String deviceAddress = item.getDeviceAddress();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice currentDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        int currentStatus = item.getDeviceStatus();
        mLastState = item.getDeviceStatus();
        if (currentStatus == BluetoothDevice.BOND_NONE) {//当前未配对
            processUnPairConnect(currentDevice, currentStatus);
        } else if (currentStatus == BluetoothDevice.BOND_BONDED) {
            //已经配对成功，现在开始连接
            processPairedConnect(itemPosition, item, deviceAddress, currentStatus);
        }
    }

    /**
     * A true result means bonding has started; completion comes as a pairing request to
     * processBluetoothPair, after which JavaScript must call connectBluetooth again to open the
     * printer.
     */
    private void processUnPairConnect(BluetoothDevice currentDevice, int currentStatus) {
        try {
            boolean bondingStarted = ClsUtils.createBond(currentDevice.getClass(), currentDevice);
            if (bondingStarted) {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("开始配对");
                    }
                });
            } else {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("配对失败");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens by address with the application context; 0 means success, as in isConnected.
     */
    private void processPairedConnect(int itemPosition, PrintDeviceInfo item, String deviceAddress, int currentStatus) {
        //按设备地址打开打印机
        int result = mPrinter.openPrinterByAddress(getCurrentActivity().getApplication(), deviceAddress, 0);
        // The previous entry is set back to bonded before the new one is marked 14, so this path
        // leaves only one entry marked opened. On failure nothing changes and no event is sent.
        if (result == 0) {
            if (mLastConnectSuccessItemPosition != -1) {
                PrintDeviceInfo lastItem = mPrintDeviceInfoList.get(mLastConnectSuccessItemPosition);
                lastItem.setDeviceStatus(BluetoothDevice.BOND_BONDED);
            }
            item.setDeviceStatus(14);//已连接状态
            mLastConnectSuccessItemPosition = itemPosition;
            mLastConnectSuccessDeviceName = item.getDeviceName();
            updateDeviceList();
        }
    }

    /**
     * Needs Bluetooth enabled and the location permission group. Once granted, it clears both
     * lists, rebuilds them from bonded printers on the UI thread and starts discovery, whose
     * results processBluetoothFound appends after skipping addresses already listed.
     */
    private void searchBluetoothDevice() {
        if (mBluetoothAdapter.isEnabled()) {
                AndPermission.with(getCurrentActivity())
                    .runtime()
                    .permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            //设置设备列表
                            mPrintDeviceInfoList.clear();
                            mDeviceAddressList.clear();
                            getCurrentActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The list is rebuilt from scratch, so any saved position no
                                    // longer applies.
                                    mLastConnectSuccessItemPosition = -1;
                                    //设置已经配对的蓝牙设备列表
                                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                    if (pairedDevices.size() > 0) {
                                        for (BluetoothDevice device : pairedDevices) {
                                            String deviceAddress = device.getAddress();
                                            String deviceName = device.getName();
                                            // 1664 为打印机设备类型
                                            boolean isPrinter = device.getBluetoothClass().getDeviceClass() == 1664;

                                            //判断是在不否在list中,如果不在则添加到list，并判断是否是正确的打印机设备类型,如果是则添加进入list，否则不处理
                                            if ((!mDeviceAddressList.contains(deviceAddress))) {
                                                if (deviceName != null) {
                                                    if (isPrinter) {
                                                        mDeviceAddressList.add(deviceAddress);
                                                        PrintDeviceInfo item;

                                                        // A bonded printer with the last opened name, while
                                                        // the SDK still reports a connection, is relisted as
                                                        // 14 and its new index is saved. For example, if it
                                                        // is the third printer added, the index is 2, so
                                                        // disconnectBluetooth later resets the right entry.
                                                        if (!mLastConnectSuccessDeviceName.isEmpty() && mLastConnectSuccessDeviceName.equals(deviceName) && mPrinter.isConnection() == 0) {
                                                            // 添加进入list
                                                            item = new PrintDeviceInfo(device.getName(), device.getAddress(), 14);
                                                            mLastConnectSuccessItemPosition = mPrintDeviceInfoList.size();
                                                        } else {
                                                            // 添加进入list
                                                            item = new PrintDeviceInfo(device.getName(), device.getAddress(), BluetoothDevice.BOND_BONDED);
                                                        }
                                                        mPrintDeviceInfoList.add(item);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    updateDeviceList();
                                }
                            });
                            //开启搜索
                            mBluetoothAdapter.startDiscovery();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Without the permission the lists are not cleared and no search
                            // starts.
                            Toast.makeText(getCurrentActivity(), "请开启位置权限,用于搜索蓝牙设备", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .start();
        } else {
            // With Bluetooth off nothing is requested and the lists stay unchanged.
            Toast.makeText(getCurrentActivity(), "请开启蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one job: startJob, then startPage, drawQrCode, optional drawText, endPage and
     * commitJob; endJob comes later from the print callback.
     */
    private void printLabel(String content, double x, double y, double qrWidth, int errorLevel, String text, double textX, double textY, double textHeight) {

        printCompleted = false;
        // The page size adds 12 to the QR width plus offset. For example, qrWidth 30 with x 5 and
        // y 5 gives 47 by 47.
        if (mPrinter.isConnection() == 0) {// 0 表示已连接

            // One page is declared, which matches the single printPage call below.
            startPrint(qrWidth + x + 2 + 10, qrWidth + y + 2 + 10, 1);

            printPage(content, x, y, qrWidth, errorLevel, text, textX, textY, textHeight);

        } else {
            getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showToast("打印机未连接");
                }
            });
        }
    }

    private void endPrint() {
        mPrinter.endJob();
    }

    private void startPrint(double pageWidth, double pageHeight, int pageCount) {
        mPrinter.startJob(pageWidth, pageHeight, pageCount);
    }

    private void printPage(String content, double x, double y, double qrWidth, int errorLevel, String text, double textX, double textY, double textHeight) {
        // The QR code is drawn at x and y with width qrWidth, and errorLevel is passed to the SDK
        // unchanged.
        mPrinter.startPage();
        mPrinter.drawQrCode(content, x, y, qrWidth, errorLevel);

        // Text is drawn only when it is non-empty, at textX and textY, as wide as the QR code and
        // textHeight high. A textY of 0 means directly below the QR code, so y 5 with qrWidth 30
        // gives 35. A textHeight of 0 defaults to 5.
        if (text != null && !text.equals("")) {
            if (textY == 0) {
                textY = y + qrWidth;
            }
            if (textHeight == 0) {
                textHeight = 5;
            }

            mPrinter.drawText(text, textX, textY, qrWidth, textHeight, 0, 0, 1.0f, (byte) 0, 0, 0, false, "");
        }
        mPrinter.endPage();
        // Attaching mPrintCallback here sends progress, completion and errors for this job to the
        // handlers built in initPrintCallback.
        mPrinter.commitJob(1, 1, 3, mPrintCallback);
    }

    /**
     * Cancelling the previous toast makes a new message replace the old one rather than wait
     * behind it; callers off the UI thread post here through runOnUiThread.
     */
    private void showToast(final String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
