/*
 * Progress callbacks for the generator's editor task, which label it with the queue size and
 * switch it to FinishCallbacks once the queue empties.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Activities.Editor.Tasks.Callbacks;

class QueueCallbacks implements Callbacks {
    final NMGenerator generator;

    QueueCallbacks(NMGenerator generator) {
        this.generator = generator;
    }

    @Override
    public String refresh() {
        // With the queue empty, the task gets finish callbacks and a 1f destroy time and is
        // detached from the generator, so this runs once.
        if (NMGenerator.queue.size() == 0 && generator.editorTask != null) {
            generator.editorTask.callbacks = new FinishCallbacks(this);
            generator.editorTask.setDestroyTime(1f);
            generator.editorTask = null;
        }
        // For example, three queued requests give "NormalMaps -3".
        return "NormalMaps -" + NMGenerator.queue.size();
    }

    @Override
    public void onDestroy() {
        generator.maxCountRegistered = -1;
        generator.editorTask = null;
    }
}
