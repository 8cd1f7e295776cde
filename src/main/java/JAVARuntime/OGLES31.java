/*
 * Adds nothing to OGLES3; the shader is passed straight up to OGLES2.
 */
package JAVARuntime;

/**
 * GL ES 3.1: the GL ES 3.0 calls, for a 3.1 context.
 */
public class OGLES31 extends OGLES3 {

    public OGLES31(Shader shader) {
        super(shader);
    }
}
