package com.galmeto.kkcommon.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a BaseMvpActivity subclass that wants its presenter (the second type argument) created,
 * attached and destroyed along with the activity. Read at run time by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PresenterBinding {
}
