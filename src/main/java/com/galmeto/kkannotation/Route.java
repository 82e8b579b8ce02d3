/*
 * Maps a page class to its path within its component. The path is required and the description is
 * optional.
 */
package com.galmeto.kkannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组件路由：页面在所属组件里的路径（例如 "/test"），由组件的 UiRouter 映射到这个页面。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Route {
    String path();

    String desc() default "";
}
