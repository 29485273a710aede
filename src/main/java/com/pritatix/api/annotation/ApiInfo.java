/*
 * Runtime-readable method annotation describing an API call: its HTTP method, its URL, a host with
 * a fixed default, default argument strings and an arrays string that defaults to empty.
 */
package com.pritatix.api.annotation;

import com.pritatix.api.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiInfo {
    public HttpMethod method();
    public String []defaultArgs() default {};
    public String host() default "https://channel.talderex.com/api/";
    public String url();
    public String arrays() default "";

}
