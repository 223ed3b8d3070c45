package com.melbebex.www.jcprintersdk.bean;

/**
 * One entry of a printer's printing history, for models that keep one
 * (PrinterInfoGetter.isSupportGetPrinterHistory).
 */
public class PrintingHistoryData {
}
