package com.melbebex.www.jcprintersdk.callback;

/**
 * Results of a firmware upgrade (PrinterInfoSetter.setUpdateFirmwareRequest).
 */
public interface UpDateDeviceSoftWareCallback {
    /** 4: nothing to send, 5: the printer refused or failed, 6: no or broken answer, 9: check value mismatch. */
    void onUpdateAbnormal(int code);

    /** Percent of the firmware the printer has asked for. */
    void onUpgradeProgress(String progress);

    void onUpgradeSuccess();
}
