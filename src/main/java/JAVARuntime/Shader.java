/*
 * A plain holder: the engine shader is kept as given and exposed as a public field that can be
 * reassigned.
 */
package JAVARuntime;

/**
 * Script-side handle of an engine shader program, as handed to OGLES.withShader.
 */
public class Shader {

    public com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader instance;

    public Shader(com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader instance) {
        this.instance = instance;
    }
}
