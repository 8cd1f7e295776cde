/*
 * One normal-map generation request: the albedo FileTexture to process, the listener told when it
 * is done, and optional user data handed back unchanged to that listener.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;

public class GenQueue {
    public GenQueue(Object userData, FileTexture texture, GenQueueListener genQueueListener) {
        this.userData = userData;
        this.texture = texture;
        this.genQueueListener = genQueueListener;
    }

    /**
     * Leaves userData null.
     */
    public GenQueue(FileTexture fileTexture, GenQueueListener listener) {
        texture = fileTexture;
        genQueueListener = listener;
    }

    public GenQueueListener genQueueListener;
    public FileTexture texture;
    public Object userData;
}
