/*
 * Kept at runtime on types, so the category name in cat can be read by reflection.
 */
package JAVARuntime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The category a scripting class is listed under, e.g. "SupremeUI".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassCategory {
    String cat();
}
