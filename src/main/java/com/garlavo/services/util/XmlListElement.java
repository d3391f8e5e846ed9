package com.garlavo.services.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so XmlObjectParser can read it by reflection; an empty name makes the list
 * content be skipped.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlListElement {

    String name() default "";

}
