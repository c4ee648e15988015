/*
 * Put on a class, this runtime-retained annotation makes Spring register
 * OrderFailedEventConsumerConfigure and GroupOrderFailedConfig through @Import.
 */
package com.brivitra.payorder.order.mvc.event.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({OrderFailedEventConsumerConfigure.class,GroupOrderFailedConfig.class})
@Configuration

public @interface EnableOrderFailedEventConsumer {
    // Optional; leaving it out yields an empty string.
    String groupName() default "";
}
