package com.evvolia.needforspeed.Core.Components.JCompiler;

/**
 * The scripts' code base. Console cuts the stacks it shows at this class's execute frames, so the
 * engine's own frames below a script call stay hidden.
 */
public class JavaJar {
}
