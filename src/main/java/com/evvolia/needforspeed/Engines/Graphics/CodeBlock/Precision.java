/*
 * GLSL precision qualifiers an output can carry; MethodOut defaults to Highp.
 */
package com.evvolia.needforspeed.Engines.Graphics.CodeBlock;

public enum Precision {
    Lowp, Mediump, Highp
}
