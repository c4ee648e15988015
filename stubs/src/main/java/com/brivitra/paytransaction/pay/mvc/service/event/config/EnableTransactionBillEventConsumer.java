package com.brivitra.paytransaction.pay.mvc.service.event.config;

import com.brivitra.paytransaction.pay.mvc.service.consumer.TransactionBillEventConsumerConfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Stand-in for the pay-transaction service's client library: put on a configuration class that
 * declares a TransactionBillEventConsumer bean, to receive the transaction
 * bill events under the consumer group groupName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(TransactionBillEventConsumerConfigure.class)
@Configuration
public @interface EnableTransactionBillEventConsumer {
    String groupName() default "";
}
