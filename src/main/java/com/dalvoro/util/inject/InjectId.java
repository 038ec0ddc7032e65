/*
 * Marks a field to receive the view with the given id, optionally naming a click-handler method.
 */
package com.dalvoro.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectId {
    public static final String DEFAULT_ONCLICK = "DEFAULT_ONCLICK";

    
    /**
     * Integer.MIN_VALUE means no id, and Injector skips the field.
     */
    int id() default Integer.MIN_VALUE;//设置布局控件id
    
    String onClick() default DEFAULT_ONCLICK;
}
