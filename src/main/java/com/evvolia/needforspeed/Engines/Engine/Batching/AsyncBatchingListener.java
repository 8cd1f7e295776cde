/*
 * Declares a single no-argument callback, onFinish, for signalling completion.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

public interface AsyncBatchingListener {

    void onFinish();

}
