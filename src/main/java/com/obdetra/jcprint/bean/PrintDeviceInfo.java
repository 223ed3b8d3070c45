package com.obdetra.jcprint.bean;

/**
 * A printer in JCPrinterModule's device list: its Bluetooth name and address, and its status
 * (BluetoothDevice.BOND_NONE 10, BOND_BONDED 12, or 14 for connected).
 */
public class PrintDeviceInfo {
    private final String deviceName;
    private final String deviceAddress;
    private int deviceStatus;

    public PrintDeviceInfo(String deviceName, String deviceAddress, int deviceStatus) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
