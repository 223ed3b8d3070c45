package com.melbebex.www.jcprintersdk.callback;

/**
 * Results of JCAPI.commitJob, called on the connection's thread.
 */
public interface PrintCallback {
    /** The printer reported this page number as printed. */
    void onPrintProgress(int pageNumber);

    /** Every page of the job has been printed. */
    void onPrintPageCompleted();

    /** The printer did not report the next page number in time; the job stops. */
    void onPageNumberReceivingTimeout();

    void onRibbonUsed(double ribbonUsage);

    /** The printer refused to print; the code is its status (bit flags, see printer.tsc.TSCPrintTask). */
    void onAbnormalResponse(int code);
}
