/*
 * Kept at runtime on fields, so the inspector can read idx by reflection; for example, -1 is
 * placed before 0, and 0 before 3.
 */
package JAVARuntime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position of a field in the inspector; lower idx comes first and negative values are allowed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Order {
    int idx();
}
