package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import java.io.Serializable;

/**
 * Saved pose of one bone; the root bone of a Pose. It has no fields of its own yet.
 */
public class BonePose implements Serializable {
}
