package com.brivitra.microservice.jaeger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's tracing switch. Tracing needs a Jaeger server, which is not rebuilt
 * here: this annotation turns nothing on and only lets the code run.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface EnableJaeger {
}
