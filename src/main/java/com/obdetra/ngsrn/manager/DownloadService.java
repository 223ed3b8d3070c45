/*
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, and stops itself
 * when its queue empties. The method copies the HTTP body into save_path/apk_name and launches the
 * installer only after the whole copy. A non-200 reply or any exception is logged and ends the
 * intent without installing.
 */
package com.obdetra.ngsrn.manager;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.obdetra.ngsrn.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk (extras apk_url, apk_name, save_path) on its worker thread, then starts
 * its install the way VerifyAndUpdateManager.installApk does.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra("apk_url");
        File apkFile = new File(intent.getStringExtra("save_path"), intent.getStringExtra("apk_name"));
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            apkFile.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // Any status other than 200 ends the intent here; the apk file itself is not created
            // yet, since its stream opens later.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Download of " + apkUrl + " failed: HTTP " + conn.getResponseCode());
                return;
            }
            is = conn.getInputStream();
            fos = new FileOutputStream(apkFile);
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) fos.write(buf, 0, n);
        } catch (Exception e) {
            Log.e(TAG, "Download of " + apkUrl + " failed", e);
            return;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        Log.i(TAG, "Downloaded " + apkFile + ", starting the install");
        Intent install = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a service context needs NEW_TASK, as there is no calling task
        // to join.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(install);
    }
}
