// Stand-in for LiteOrm (com.litesuits.orm), which the Maven registry here does not serve.
// Names the table a class is stored in; kept at run time for whatever reads it by reflection.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
