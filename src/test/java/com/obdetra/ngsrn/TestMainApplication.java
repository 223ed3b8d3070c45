package com.obdetra.ngsrn;

import java.io.File;

/**
 * Robolectric's application for tests: it does the installer's part that Robolectric leaves out
 * (the native library folder SoLoader reads), and starts each test's app as in a new process, with no
 * uncaught-exception handler yet; then it starts the app as MainApplication does.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.onCreate();
    }
}
