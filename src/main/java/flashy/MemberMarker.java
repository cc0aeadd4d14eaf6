/*
 * Marker annotation for fields and methods, retained at runtime so reflection can find it; it
 * carries no values.
 */
package flashy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MemberMarker {
}
