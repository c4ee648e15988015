/*
 * Checks the wiring behind EnableOrderWaitEventConsumer in small application contexts built from a
 * few classes. The group name written on the annotated class reaches GroupOrderWaitConfig, and a
 * configurer with no group refuses to run. An application's own OrderWaitEventConsumer is the bean
 * that resolves, and the default one rejects messages. Each context is closed through
 * try-with-resources.
 */
package com.brivitra.payorder.order.mvc.event.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderWaitEventConsumer;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A subscriber's consumer group is the groupName of its annotation, and none at all stops the start;
 * the subscriber's own handler is the only one, and without one no message counts as handled.
 */
public class ConsumerGroupTest {

    /**
     * Stands for an application class; registering it lets the annotation bring in its
     * configuration.
     */
    @EnableOrderWaitEventConsumer(groupName = "GROUP_OF_THE_SUBSCRIBER")
    static class Subscriber {
    }

    /**
     * Empty handler; registering it next to Subscriber checks that an application's own bean takes
     * over from any default.
     */
    static class Handler implements OrderWaitEventConsumer {
        @Override
        public void excute(PayOrderMQDTO payOrder) {
        }
    }

    @Test
    public void theGroupIsTheOneWrittenOnTheSubscriber() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Subscriber.class)) {
            assertEquals("GROUP_OF_THE_SUBSCRIBER", context.getBean(GroupOrderWaitConfig.class).getGroupName());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSubscriberWithoutAGroupIsRefused() throws Exception {
        // This config never receives import metadata, so its groupName stays null, and run is
        // expected to refuse it with IllegalArgumentException.
        OrderWaitEventConsumerConfigure configure = new OrderWaitEventConsumerConfigure();
        configure.groupOrderWaitConfig = new GroupOrderWaitConfig();
        configure.run(null);
    }

    @Test
    public void theSubscribersOwnHandlerIsTheOnlyOne() {
        // getBean by type throws when several candidates exist and none is primary, so this also
        // checks that Handler alone resolves.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Handler.class, Subscriber.class)) {
            assertTrue(context.getBean(OrderWaitEventConsumer.class) instanceof Handler);
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void withoutAHandlerAMessageIsNotAcknowledged() {
        // With no application handler, the bean that resolves is expected to throw from excute
        // rather than return normally.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Subscriber.class)) {
            context.getBean(OrderWaitEventConsumer.class).excute(new PayOrderMQDTO());
        }
    }
}
