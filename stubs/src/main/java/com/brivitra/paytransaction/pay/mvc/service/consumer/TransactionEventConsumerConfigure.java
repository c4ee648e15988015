/*
 * Spring calls setImportMetadata when creating the bean, before run at startup; a missing
 * annotation or blank groupName then fails startup. An unset spring.rocketMQ.namesrvAddr leaves
 * the address empty. Only the first message of each call is read, relying on the factory's batch
 * size of one.
 */
package com.brivitra.paytransaction.pay.mvc.service.consumer;

import com.alibaba.fastjson.JSON;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.RocketPushConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;

import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Stand-in for the pay-transaction service's client library: at startup, subscribes the group
 * named in the importing class's annotation to one tag of the transaction topic and hands each
 * message, parsed from UTF-8 JSON, to {@link #excute}. A failure makes the broker redeliver it.
 */
public abstract class TransactionEventConsumerConfigure<T> implements ImportAware, ApplicationRunner {

    protected static final Logger log = LoggerFactory.getLogger("MQ");

    @Value("${spring.rocketMQ.namesrvAddr:}")
    private String nameSrvAddr;

    private final Class<? extends Annotation> enableAnnotation;
    private final String tags;
    private final Class<T> type;
    private String groupName;

    protected TransactionEventConsumerConfigure(Class<? extends Annotation> enableAnnotation, String tags, Class<T> type) {
        this.enableAnnotation = enableAnnotation;
        this.tags = tags;
        this.type = type;
    }

    protected abstract void excute(T event);

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        Map<String, Object> attributes = importMetadata.getAnnotationAttributes(enableAnnotation.getName());
        groupName = attributes == null ? null : (String) attributes.get("groupName");
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        if (StringUtils.isBlank(groupName)) {
            throw new IllegalArgumentException("未定义消费组");
        }
        RocketPushConsumer consumer = new DefaultRocketFactory().createPushConsumer(groupName, nameSrvAddr,
                TransactionConstants.TOPIC, tags, (MessageListenerConcurrently) (msgs, context) -> {
                    MessageExt msg = msgs.get(0);
                    try {
                        excute(JSON.parseObject(new String(msg.getBody(), StandardCharsets.UTF_8), type));
                        log.info("msg.getMsgId() = {} 执行成功", msg.getMsgId());
                        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                    } catch (Exception e) {
                        log.error("msg.getMsgId() = {} 执行失败", msg.getMsgId(), e);
                        return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                    }
                });
        consumer.listening();
    }
}
