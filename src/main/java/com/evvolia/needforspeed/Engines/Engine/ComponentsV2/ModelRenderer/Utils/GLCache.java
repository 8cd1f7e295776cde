package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

/**
 * Per-renderer holder for GL state the renderer keeps between frames. It holds nothing yet.
 */
public class GLCache {
}
