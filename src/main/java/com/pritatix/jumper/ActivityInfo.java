/*
 * Runtime method annotation describing an activity launch: target class, action, debug flag and
 * default flags, with defaults applied when an element is omitted.
 */
package com.pritatix.jumper;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ActivityInfo {
    public Class<? extends Activity> clz() default Activity.class;

    public String action() default "";

    public boolean debug() default true;

    public int[] defalutFlags() default {};

}
