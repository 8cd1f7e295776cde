package JAVARuntime;

/**
 * Base of classes whose fields the inspector shows and keeps, like the world's settings blocks.
 */
public class InspectorMemory {
}
