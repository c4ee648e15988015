package com.brivitra.event.rocketmq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;

/**
 * Stand-in for the maker's RocketMQ library, over rocketmq-client. A producer group may be started
 * only once per JVM, so one started producer per group and name server is kept and shared.
 */
public class DefaultRocketFactory implements RocketFactory {

    private static final Map<String, DefaultMQProducer> PRODUCERS = new ConcurrentHashMap<>();

    @Override
    public RocketProducer createProducer(String group, String nameSrvAddr, String topic, String tags) {
        DefaultMQProducer producer = PRODUCERS.computeIfAbsent(group + "@" + nameSrvAddr, key -> {
            DefaultMQProducer created = new DefaultMQProducer(group);
            created.setNamesrvAddr(nameSrvAddr);
            try {
                created.start();
            } catch (MQClientException e) {
                throw new IllegalStateException("RocketMQ producer start failed: " + group, e);
            }
            return created;
        });
        return new RocketProducer(producer, topic, tags);
    }

    @Override
    public RocketPushConsumer createPushConsumer(String group, String nameSrvAddr, String topic, String tags,
                                                 MessageListenerConcurrently listener) {
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(group);
        consumer.setNamesrvAddr(nameSrvAddr);
        // the listeners read only the first message of a call
        consumer.setConsumeMessageBatchMaxSize(1);
        try {
            consumer.subscribe(topic, tags);
        } catch (MQClientException e) {
            throw new IllegalStateException("RocketMQ subscribe failed: " + topic + " " + tags, e);
        }
        consumer.registerMessageListener(listener);
        return new RocketPushConsumer(consumer);
    }
}
