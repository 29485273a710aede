/*
 * Runtime-readable parameter annotation pairing a required name with a PostEntityType; neither has
 * a default.
 */
package com.pritatix.api.annotation;

import com.pritatix.api.PostEntityType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface PostEntity {
    public String name();

    public PostEntityType type();
}
