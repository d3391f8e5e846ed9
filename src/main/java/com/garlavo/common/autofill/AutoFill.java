package com.garlavo.common.autofill;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is required because both fillers read this annotation by reflection while the
 * program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Used to fill some field in JavaBean.
 */
public @interface AutoFill {
    /**
     * Key in JSON or XML
     */
    String key() default "";

    /**
     * Path to the json object, in xml, it performs as the father element.
     */
    String[] path() default {};

    /**
     * If use the text of the target element itself (XML only).
     */
    boolean useText() default false;

    /**
     * Whether the field is skipped.
     */
    boolean ignore() default false;

}
