package com.brivitra.event.rocketmq;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.exception.MQClientException;

/**
 * Stand-in for the maker's RocketMQ library: a subscribed push consumer, started by listening().
 */
public class RocketPushConsumer {

    private final DefaultMQPushConsumer consumer;

    RocketPushConsumer(DefaultMQPushConsumer consumer) {
        this.consumer = consumer;
    }

    public void listening() throws MQClientException {
        consumer.start();
    }
}
