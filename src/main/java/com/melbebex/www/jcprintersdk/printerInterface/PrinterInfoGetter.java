/*
 * Declares the queries each printer model answers. A per-model implementation receives the
 * connection's output and input streams plus a Callback on every query, and turns the printer's
 * reply into the return value. Three boolean methods take no streams. They report which optional
 * queries the model offers (printing history, RFID success counts, RFID writing), so a caller can
 * check them first.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queries of one printer model over the connection's streams. -1 means the printer's answer was
 * missing or wrong, -2 (or "-2") that the model does not support the query.
 */
public interface PrinterInfoGetter {
    String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback);

    String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback);

    String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback);

    String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback);

    int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback);

    /**
     * Unlike the other queries, this one also needs the printer's hardware version, as
     * getPrinterHardWareVersion returns it; the result is a map keyed by String.
     */
    HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String printerHardwareVersion);

    int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback);

    PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback);

    ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback);

    /**
     * Takes no streams; answers whether getPrintingHistory applies to this model.
     */
    boolean isSupportGetPrinterHistory();

    HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback);

    /**
     * Takes no streams; answers whether getPrinterRfidSuccessTimes applies to this model.
     */
    boolean isSupportGetPrinterSuccessRfid();

    boolean isPrinterSupportrWriteRfid();
}
