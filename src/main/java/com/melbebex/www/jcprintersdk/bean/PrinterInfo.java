package com.melbebex.www.jcprintersdk.bean;

/**
 * What a printer reports about itself.
 */
public class PrinterInfo {
    /** 0 when the model answers the information query, -2 when it does not support it. */
    public int isSupportGetPrinterInfo;
}
