// Stand-in for xUtils' org.xutils.common.TaskController: post runs a task on the main (UI) thread.
package org.xutils.common;

import android.os.Handler;
import android.os.Looper;

public final class TaskController {

    private final Handler handler;

    public TaskController(Looper mainLooper) {
        handler = new Handler(mainLooper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
