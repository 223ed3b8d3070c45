// Stand-in for Huawei HMS scan kit's ScanUtil: starts the scanning activity for a result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /** Result intent extra holding the HmsScan read. */
    public static final String RESULT = "SCAN_RESULT";
    static final String EXTRA_SCAN_TYPES = "scan_types";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(EXTRA_SCAN_TYPES, options == null ? HmsScan.ALL_SCAN_TYPE : options.mode);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
