// Stand-in for xUtils' entry point org.xutils.x: the application binding (Ext.init) and the task controller.
package org.xutils;

import android.app.Application;

import org.xutils.common.TaskController;

public final class x {

    private static Application app;

    private x() {
    }

    /** Tasks posted here run on the main thread of the application bound by Ext.init. */
    public static TaskController task() {
        if (app == null) throw new IllegalStateException("x.Ext.init(app) was not called");
        return new TaskController(app.getMainLooper());
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
