package JAVARuntime;

/**
 * Script-side material; wraps an engine material.
 */
public class Material {
    public final com.evvolia.needforspeed.Engines.Engine.Material.Material instance;

    public Material(com.evvolia.needforspeed.Engines.Engine.Material.Material instance) {
        this.instance = instance;
    }
}
