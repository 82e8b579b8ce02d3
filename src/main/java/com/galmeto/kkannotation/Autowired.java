/*
 * Marks a field for the $$Router$$Autowired injector to fill from intent arguments. Class
 * retention keeps it in class files only, not at runtime.
 */
package com.galmeto.kkannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由页面的 $$Router$$Autowired 注入类从 intent 参数填充的字段。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Autowired {
    String name() default "";
}
