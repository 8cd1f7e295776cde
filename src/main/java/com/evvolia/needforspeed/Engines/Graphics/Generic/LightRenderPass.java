/*
 * Groups two private RenderPass fields, spotPass and sunPass, and declares no methods or
 * constructor.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

public class LightRenderPass {
    private RenderPass spotPass;
    private RenderPass sunPass;
}
