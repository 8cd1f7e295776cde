/*
 * Runs a listener's onBackground step on a newly started thread, then hands Engine.postOnEngine a
 * runnable that calls onEngine with that result. All four constructors start the work at once, so
 * there is no separate start call; the two that take a priority store it before execute reads it.
 * The thread field stays set until the posted runnable runs, so interrupt can still reach the
 * worker while the work is pending.
 */
package com.evvolia.needforspeed.Engines.Engine.AsyncTask;

import com.evvolia.needforspeed.Engines.Engine.Engine;

public class AsyncTask {

    public interface Listener {
        Object onBackground(Object object);
        void onEngine(Object object);
    }

    private Thread thread;
    private int priority = Thread.NORM_PRIORITY;

    public AsyncTask(Listener listener) {
        execute(listener,null);
    }

    public AsyncTask(int threadPriority, Listener listener) {
        this.priority = threadPriority;
        execute(listener,null);
    }

    public AsyncTask(Object object, Listener listener) {
        execute(listener,object);
    }

    public AsyncTask(Object object, int threadPriority, Listener listener) {
        this.priority = threadPriority;
        execute(listener,object);
    }

    private void execute(final Listener listener, final Object param) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = listener.onBackground(param);
                Engine.postOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        thread = null;
                        listener.onEngine(result);
                    }
                });
            }
        });

        thread.setPriority(priority);
        thread.start();
    }

    public void interrupt() {
        // Copied to a local because the posted runnable may null the field between the check and
        // the call.
        Thread thread = this.thread;
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
