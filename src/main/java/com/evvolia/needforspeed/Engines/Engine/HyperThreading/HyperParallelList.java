/*
 * Runs a callback over every element of an ArrayList by splitting the index range into up to one
 * part per worker plus one. All parts but the first go to a shared fixed pool, the caller runs the
 * first part itself and then waits on a latch for the rest. Errors from any part are gathered and
 * rethrown on the caller.
 */
package com.evvolia.needforspeed.Engines.Engine.HyperThreading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A list whose elements can be streamed across the CPU cores. Not synchronized: change it only
 * while no stream runs.
 */
public class HyperParallelList<T> {
    /**
     * One core is left for the calling thread, which works a part itself; a single-core machine
     * still gets one worker.
     */
    private static final int WORKERS = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
    private static final ThreadLocal<Boolean> isWorker = new ThreadLocal<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(WORKERS, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Marks the pool thread, so a parallelStream started from it runs inline; a
                    // worker waiting there on tasks queued behind it in the same fixed pool could
                    // block for good.
                    isWorker.set(true);
                    r.run();
                }
            }, "HyperParallel-" + (++count));
            // Daemon, so idle workers do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<T> list;

    public HyperParallelList() {
        list = new ArrayList<>();
    }

    public HyperParallelList(int initialCapacity) {
        list = new ArrayList<>(initialCapacity);
    }

    public void addAll(List<T> elements) {
        list.addAll(elements);
    }

    public void removeAll(List<T> elements) {
        list.removeAll(elements);
    }

    /**
     * Calls listener.on for every element, split over the worker threads and the calling thread,
     * and returns when all calls are done. If any call throws, the first error is rethrown here
     * after the others finish. Called from a worker thread, it runs sequentially.
     */
    public void parallelStream(final StreamListener<T> listener) {
        final int size = list.size();
        if (size == 0) return;
        int parts = Math.min(size, WORKERS + 1);
        if (parts == 1 || Boolean.TRUE.equals(isWorker.get())) {
            for (int i = 0; i < size; i++) listener.on(list.get(i));
            return;
        }
        final CountDownLatch latch = new CountDownLatch(parts - 1);
        final Throwable[] error = new Throwable[1];
        for (int p = 1; p < parts; p++) {
            // Part p covers size·p/parts up to size·(p+1)/parts; with 10 elements and 4 parts,
            // parts 1 to 3 get 2..5, 5..7 and 7..10, and the caller keeps 0..2.
            final int from = size * p / parts, to = size * (p + 1) / parts;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = from; i < to; i++) listener.on(list.get(i));
                    } catch (Throwable t) {
                        synchronized (error) {
                            if (error[0] == null) error[0] = t;
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }
        Throwable own = null;
        try {
            // size / parts is exactly where part 1 starts, so the parts meet with no gap and no
            // overlap.
            for (int i = 0, to = size / parts; i < to; i++) listener.on(list.get(i));
        } catch (Throwable t) {
            own = t;
        }
        boolean interrupted = false;
        // Waits through an interrupt instead of returning while workers still call the listener;
        // the interrupt flag is set again once all parts are done.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        synchronized (error) {
            // The caller's own error wins over a worker's; among the workers, the first one
            // recorded wins.
            if (own == null) own = error[0];
        }
        if (own instanceof RuntimeException) throw (RuntimeException) own;
        if (own instanceof Error) throw (Error) own;
        // Checked throwables are wrapped, because the method declares none.
        if (own != null) throw new RuntimeException(own);
    }

    /**
     * Receives each element of a parallel stream, possibly on a worker thread.
     */
    public interface StreamListener<T> {
        void on(T t);
    }
}
