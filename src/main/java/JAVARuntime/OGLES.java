package JAVARuntime;

/**
 * Root of the script-side GL access, one class per GL ES version: OGLES2, then OGLES3 and OGLES31
 * extending it. Pick the one for the engine's GL version.
 */
public abstract class OGLES {
}
