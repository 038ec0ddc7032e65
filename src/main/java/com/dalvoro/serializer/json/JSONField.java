package com.dalvoro.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key is name, else value, else the field's own name. type gives the value's kind
 * (2 Long, 3 String, 4 Double, 5 Integer); 0 takes it from the field. serialize = false keeps the
 * field out of JSONSerializer.serialize.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	String value() default "";

	String name() default "";

	/**
	 * Used only by deSerialize; serialize writes the field's value as it is. Codes other than 2 to
	 * 5 act as 0.
	 */
	int type() default 0;

	boolean serialize() default true;
}
