/*
 * Carries a layout resource id; Injector reads it only at class level, to set an activity's
 * content view.
 */
package com.dalvoro.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectLayout {
	    
	    int layout() default Integer.MIN_VALUE;
}
