/*
 * Holds batch update callbacks and, on each update call, runs every one of them through
 * HyperParallelList's parallelStream. add and remove only queue changes under their own locks.
 * update applies the queued appends and then the removes before streaming, so a change takes
 * effect on the next update. Because appends are applied first, a callback added and removed
 * between two updates never runs.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperParallelList;

import java.util.ArrayList;
import java.util.List;

public class ParallelBatchingUpdater {

    interface ParallelBatchUpdate {
        void parallelUpdate();
    }

    private final HyperParallelList<ParallelBatchUpdate> updateList = new HyperParallelList<>();
    private final List<ParallelBatchUpdate> appends = new ArrayList<>();
    private final List<ParallelBatchUpdate> removes = new ArrayList<>();
    private final HyperParallelList.StreamListener<ParallelBatchUpdate> parallelUpdateListener = new HyperParallelList.StreamListener<ParallelBatchUpdate>() {
        @Override
        public void on(ParallelBatchUpdate parallelUpdate) {
            parallelUpdate.parallelUpdate();
        }
    };

    public void update() {
        updateSchedules();
        // Each callback is run by the stream listener, possibly at the same time as others, so
        // callbacks must lock any state they share.
        updateList.parallelStream(parallelUpdateListener);
    }

    private void updateSchedules() {
        synchronized (appends) {
            if (!appends.isEmpty()) {
                updateList.addAll(appends);
                appends.clear();
            }
        }
        synchronized (removes) {
            if (!removes.isEmpty()) {
                updateList.removeAll(removes);
                removes.clear();
            }
        }
    }

    public void add(ParallelBatchUpdate parallelBatchUpdate) {
        synchronized (appends) {
            appends.add(parallelBatchUpdate);
        }
    }

    public void remove(ParallelBatchUpdate parallelBatchUpdate) {
        synchronized (removes) {
            removes.add(parallelBatchUpdate);
        }
    }

}
