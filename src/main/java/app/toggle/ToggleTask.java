/*
 * Keeps the context and listener and, on execute, posts one callback to the main looper.
 */
package app.toggle;

import android.content.Context;
import android.os.Handler;

/**
 * The app-store update check that LoginActivity runs at start. No store is reachable from this
 * build, so the check always answers "no update": execute() calls onToggle(false) afterwards, on
 * the main thread, as the finished task would.
 */
public class ToggleTask {

    private final Context context;
    private final OnToggleListener listener;

    public ToggleTask(Context context, OnToggleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        // Posting instead of calling directly means onToggle(false) runs after execute() returns
        // and after the caller's current main-thread work, never in the middle of it.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onToggle(false);
            }
        });
    }
}
