/*
 * Stands in for the io.vokal.soong ORM (not served): marks the columns a row is upserted by.
 */
package io.vokal.soong.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field, that column is unique; on a class, the given columns are unique together.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Unique {
    String[] columns() default {};
}
