/*
 * One shared instance becomes the process-wide default handler once init runs. init must come
 * before any crash, because saveCrashReport reads mContext. On a crash, the report is written
 * first and the exception then goes to the handler that init displaced, so the system's usual
 * crash handling still happens.
 */
package com.obdetra.ngsrn.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The uncaught-exception handler: writes a crash report (app version, device, stack trace) to
 * files/crash/, then hands the exception to the handler it replaced, or ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Read before replacing: after setDefaultUncaughtExceptionHandler this call would return
        // this handler itself, and forwarding would then recurse.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        // A failure while writing the report is only logged, so the exception still reaches the
        // next step.
        try {
            saveCrashReport(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "Cannot write the crash report", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to forward to, the process is ended directly.
            Process.killProcess(Process.myPid());
        }
    }

    private void saveCrashReport(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(mContext.getFilesDir(), "crash");
        // The mkdirs result is ignored; if the folder cannot be made, FileWriter throws and the
        // catch in uncaughtException logs it.
        dir.mkdirs();
        // Milliseconds in the name keep apart two crashes within one second; Locale.US keeps the
        // digits ASCII.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
            pw.println("time: " + now);
            pw.println("app: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        }
        Log.i(TAG, "Crash report written to " + file);
    }
}
