/*
 * sendDelay only adds the delay level before the same synchronous send; the key also becomes the
 * message keys through String.valueOf, and any status but SEND_OK fails like a thrown error.
 */
package com.brivitra.event.rocketmq;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.MessageQueueSelector;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;

/**
 * Stand-in for the maker's RocketMQ library: sends an event as UTF-8 JSON to the queue the selector
 * picks for the key. A send that fails throws.
 */
public class RocketProducer {

    private final DefaultMQProducer producer;
    private final String topic;
    private final String tags;

    RocketProducer(DefaultMQProducer producer, String topic, String tags) {
        this.producer = producer;
        this.topic = topic;
        this.tags = tags;
    }

    public SendResult send(Object event, MessageQueueSelector selector, Object key) {
        return send(message(event, key), selector, key);
    }

    public SendResult sendDelay(Object event, DelayLevel delayLevel, MessageQueueSelector selector, Object key) {
        Message message = message(event, key);
        message.setDelayTimeLevel(delayLevel.getLevel());
        return send(message, selector, key);
    }

    private Message message(Object event, Object key) {
        return new Message(topic, tags, String.valueOf(key), JSON.toJSONString(event).getBytes(StandardCharsets.UTF_8));
    }

    private SendResult send(Message message, MessageQueueSelector selector, Object key) {
        SendResult result;
        try {
            result = producer.send(message, selector, key);
        } catch (Exception e) {
            throw new IllegalStateException("RocketMQ send failed: " + topic + " " + tags, e);
        }
        if (result.getSendStatus() != SendStatus.SEND_OK) {
            throw new IllegalStateException("RocketMQ send " + result.getSendStatus() + ": " + topic + " " + tags);
        }
        return result;
    }
}
