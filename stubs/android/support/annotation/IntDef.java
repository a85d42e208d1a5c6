/*
 * Stand-in for android.support.annotation.IntDef (support-annotations, not served by any registry
 * here): names the int constants an annotated value may take.
 */
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface IntDef {
    int[] value() default {};
}
