package com.brivitra.payorder.order.mvc.event.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A subscriber's consumer group is the groupName of its annotation, and none at all stops the start.
 */
public class ConsumerGroupTest {

    @EnableOrderWaitEventConsumer(groupName = "GROUP_OF_THE_SUBSCRIBER")
    static class Subscriber {
    }

    @Test
    public void theGroupIsTheOneWrittenOnTheSubscriber() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Subscriber.class)) {
            assertEquals("GROUP_OF_THE_SUBSCRIBER", context.getBean(GroupOrderWaitConfig.class).getGroupName());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSubscriberWithoutAGroupIsRefused() throws Exception {
        OrderWaitEventConsumerConfigure configure = new OrderWaitEventConsumerConfigure();
        configure.groupOrderWaitConfig = new GroupOrderWaitConfig();
        configure.run(null);
    }
}
