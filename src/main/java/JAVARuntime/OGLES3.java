/*
 * Adds no calls of its own; every method is inherited from OGLES2.
 */
package JAVARuntime;

/**
 * GL ES 3.0: the GL ES 2 calls, for a 3.0 context.
 */
public class OGLES3 extends OGLES2 {

    public OGLES3(Shader shader) {
        super(shader);
    }
}
