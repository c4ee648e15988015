package com.brivitra.payorder;

import com.brivitra.payorder.order.mvc.event.OrderFailedEventConsumer;
import com.brivitra.payorder.order.mvc.event.OrderSuccessEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.EnableOrderFailedEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.EnableOrderSuccessEventConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Bean;

/**
 * Another service's subscription to the order events, as 001_mvc offers it; its failed-event
 * consumer refuses each first delivery, so the broker has to deliver it again.
 */
@EnableOrderSuccessEventConsumer(groupName = "TEST_ORDER_SUCCESS")
@EnableOrderFailedEventConsumer(groupName = "TEST_ORDER_FAILED")
public class TestSubscriber {

    /** deliveries by order number */
    static final Map<String, Integer> SUCCESS = new ConcurrentHashMap<>();
    static final Map<String, Integer> FAILED = new ConcurrentHashMap<>();

    @Bean
    OrderSuccessEventConsumer orderSuccessEventConsumerFactory() {
        return payOrder -> SUCCESS.merge(payOrder.getOrderNumber(), 1, Integer::sum);
    }

    @Bean
    OrderFailedEventConsumer orderFailedEventConsumerFactory() {
        return payOrder -> {
            if (FAILED.merge(payOrder.getOrderNumber(), 1, Integer::sum) == 1) {
                throw new IllegalStateException("first delivery refused");
            }
        };
    }
}
