package com.brivitra.event.rocketmq;

import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;

/**
 * Stand-in for the maker's RocketMQ library: makes producers and push consumers of one topic and
 * tag expression.
 */
public interface RocketFactory {

    RocketProducer createProducer(String group, String nameSrvAddr, String topic, String tags);

    RocketPushConsumer createPushConsumer(String group, String nameSrvAddr, String topic, String tags,
                                          MessageListenerConcurrently listener);
}
