// Stand-in for Huawei HMS scan kit's camera scanning screen: reads the code from the picture the camera gives it.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes the picture file named by the camera_frame extra with ZXing instead of HMS's live
 * camera, then finishes at once.
 */
public class ScanActivity extends Activity {
    /** Path of the picture the camera sees (there is no camera device here). */
    public static final String EXTRA_FRAME = "camera_frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int types = getIntent().getIntExtra(ScanUtil.EXTRA_SCAN_TYPES, HmsScan.ALL_SCAN_TYPE);
        String frame = getIntent().getStringExtra(EXTRA_FRAME);
        Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
        Result read = bitmap == null ? null : decode(bitmap, types);
        if (read == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(read.getText())));
        }
        finish();
    }

    private static Result decode(Bitmap bitmap, int types) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (types != HmsScan.ALL_SCAN_TYPE) {
            // Type masks without the QR bit read nothing here, though HMS also scans barcode
            // formats.
            if ((types & HmsScan.QRCODE_SCAN_TYPE) == 0) return null;
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
