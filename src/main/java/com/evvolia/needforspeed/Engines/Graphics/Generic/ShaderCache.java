package com.evvolia.needforspeed.Engines.Graphics.Generic;

/**
 * ShaderCache is a class responsible for caching and storing the view, projection and light space matrices for use in shader calculations.
 */
public class ShaderCache {

    // The projection matrix cache
    public final float[] lastSentProjectionMatrix = new float[16];

    // The view matrix cache
    public final float[] lastSentViewMatrix = new float[16];

    // The light space matrix cache
    public float[] lastSentLightSpaceMatrix = new float[16];


}
