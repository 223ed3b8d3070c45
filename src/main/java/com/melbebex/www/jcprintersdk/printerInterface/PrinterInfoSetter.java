package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings of one printer model over the connection's streams: 0 when the printer took the
 * value, -1 when it did not, -2 when the model does not support the setting.
 */
public interface PrinterInfoSetter {
    int setPrinterDensity(String printerVersion, int density, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPrinterSpeed(String printerVersion, int speed, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setLabelType(int labelType, String printerVersion, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setBluetoothDistributionNetwork(String netWorkName, String netWorkPwd, String charSet, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPositioningCalibration(int calibration, String printerVersion, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPrinterAutoShutDownTime(String printerVersion, int autoShutDownTime, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPrintMode(String printerVersion, int printMode, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPrinterLanguage(String printerVersion, int language, OutputStream outputStream, InputStream inputStream, Callback callback);

    int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback);

    /** Starts the upgrade and returns at once; the callback tells the result. */
    void setUpdateFirmwareRequest(String updateDeviceSoftwareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback);

    void cancelUpdateFirmwareRequest();
}
