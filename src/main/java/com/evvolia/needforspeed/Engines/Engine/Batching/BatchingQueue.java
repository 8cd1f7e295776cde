/*
 * Queues BakeQueue jobs in a shared static list and runs them in arrival order on a HyperThread
 * task, one job at a time. add appends a job and then schedules the drain task, unless the
 * executing flag shows that one is already scheduled or running, so at most one drain is active.
 * The task takes jobs from the head until the list is empty, clears the flag, and then checks the
 * list again. clear drops pending jobs but not one that is already running.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperThread;
import com.evvolia.needforspeed.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchingQueue {

    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    private static final Runnable hyperRunnable = new Runnable() {
        @Override
        public void run() {
            boolean tGo;
            synchronized (bakeList) {
                tGo = !bakeList.isEmpty();
            }
            while (tGo) {
                BakeQueue bakeQueue;
                synchronized (bakeList) {
                    // A clear since the check may have emptied the list.
                    bakeQueue = bakeList.isEmpty() ? null : bakeList.remove(0);
                }
                if (bakeQueue != null) {
                    // The job runs outside the lock so add and clear are not blocked while it
                    // works.
                    bakeQueue.execute();
                }
                synchronized (bakeList) {
                    tGo = !bakeList.isEmpty();
                }
            }
            synchronized (executing) {
                executing.set(false);
            }
            // An add between the last check and the reset saw the flag still set; drain it now.
            synchronized (bakeList) {
                tGo = !bakeList.isEmpty();
            }
            if (tGo) {
                execute();
            }
        }
    };

    public static void add(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }
        execute();
    }

    private static void execute() {
        boolean tExec = false;
        synchronized (executing) {
            // Only the caller that turns the flag from false to true schedules the task; other
            // callers rely on the active drain to pick up their job.
            if (executing.compareAndSet(false,true)) {
                tExec = true;
            }
        }
        if (tExec) {
            HyperThread.execute(hyperRunnable);
        }
    }

    public static void clear() {
        synchronized (bakeList) {
            bakeList.clear();
        }
    }

}
