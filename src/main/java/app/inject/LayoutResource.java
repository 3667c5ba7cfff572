/*
 * Marks an activity class with the layout resource id to inflate; runtime retention lets
 * reflection read it.
 */
package app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout that BaseActivity sets as the annotated activity's content view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutResource {
    int value();
}
