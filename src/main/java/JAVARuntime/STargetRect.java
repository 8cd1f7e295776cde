/*
 * Choice of touch target; Object here is this enum's own constant, not java.lang.Object.
 */
package JAVARuntime;

/**
 * Which rect a touch area tests: the one on its own object or the one on a referenced object.
 */
public enum STargetRect {
    Self,
    Object
}
