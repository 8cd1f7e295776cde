/*
 * Schedules removal through a Handler on the main looper. Setting a time cancels any pending
 * removal and posts a new delayed one. When it fires, the stored time is reset and the callbacks
 * are told.
 */
package com.evvolia.needforspeed.Activities.Editor.Tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A progress notice of a background job (created and changed on the UI thread). The game shows no
 * editor task list, so the task only keeps its callbacks and removes itself, calling
 * callbacks.onDestroy(), once its destroy time has run out.
 */
public class EditorTask {

    /**
     * Public and replaceable; the removal reads whatever is set when it fires.
     */
    public Callbacks callbacks;
    private float directDestroyTime;
    /**
     * Bound to the main looper, so removal runs on the UI thread whichever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable destroy = new Runnable() {
        @Override
        public void run() {
            // Reset before the callback, so onDestroy already sees that no removal is pending.
            directDestroyTime = 0;
            // A null callbacks just skips the notification.
            if (callbacks != null)
                callbacks.onDestroy();
        }
    };

    public EditorTask(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Removes the task after the given seconds.
     */
    public void setDestroyTime(float seconds) {
        setDirectDestroyTime(seconds);
    }

    /**
     * Seconds until removal; 0 or less cancels a pending removal.
     */
    public void setDirectDestroyTime(float seconds) {
        // Cancels the earlier post first, so repeated calls never remove the task twice.
        handler.removeCallbacks(destroy);
        // Negative values become 0, so -2 cancels just as 0 does.
        directDestroyTime = Math.max(0, seconds);
        if (directDestroyTime > 0)
            handler.postDelayed(destroy, (long) (directDestroyTime * 1000));
    }

    /**
     * The destroy time pending, 0 when none is.
     */
    public float directDestroyTime() {
        return directDestroyTime;
    }
}
