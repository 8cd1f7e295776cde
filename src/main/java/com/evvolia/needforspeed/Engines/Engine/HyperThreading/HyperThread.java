/*
 * Hands runnables to a cached thread pool: idle threads are reused and new ones are made on
 * demand, all as daemons, so queued work never keeps the process from exiting.
 */
package com.evvolia.needforspeed.Engines.Engine.HyperThreading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the calling thread, on a pool of daemon worker threads that grows as needed and
 * reuses idle threads.
 */
public class HyperThread {
    /**
     * Atomic because the pool may create threads for several submitting threads at once; it only
     * numbers the thread names.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HyperThread-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Starts the runnable on a worker thread and returns at once.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
