/*
 * Receives a request's user data, the generated normal texture and the saved file path.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;

public interface GenQueueListener {
    void onFinish(Object userData, TextureInstance textureInstance, String fileTextureData);
}
