/*
 * Subscribes a RocketMQ push consumer to OrderConstants.TAGS_REFUND_SYNC_ES on
 * OrderConstants.TOPIC once Spring Boot startup has finished. It feeds each decoded
 * RefundOrderMQDTO to RefundSyncESEventConsumer. The consumer group comes from
 * GroupRefundSyncEsConfig and must be non-blank, or run throws and startup fails. The name-server
 * address comes from an optional property. Any failure while handling a message makes the listener
 * return RECONSUME_LATER so the broker redelivers it.
 */
package com.brivitra.payorder.order.mvc.event.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.RocketFactory;
import com.brivitra.event.rocketmq.RocketPushConsumer;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderConstants;
import com.brivitra.payorder.order.mvc.event.RefundSyncESEventConsumer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * RocketMQ消费者组配置
 */
public class RefundSyncESEventConsumerConfigure implements ApplicationRunner {
    /**
     * Logging goes to the shared "MQ" category instead of a per-class logger, so output from all
     * the MQ consumers can be routed together.
     */
    private static final Logger log = LoggerFactory.getLogger("MQ");
    /**
     * Empty when the property is not set, because of the empty default after the colon; no check
     * runs on it before it is handed to the factory.
     */
    @Value("${spring.rocketMQ.namesrvAddr:}")
    private String nameSrvAddr;
    //业务自己的消费者组
    @Autowired
    GroupRefundSyncEsConfig groupRefundSyncEsConfig;
    @Autowired
    RefundSyncESEventConsumer refundSyncESEventConsumer;

    /**
     * Fallback consumer, registered only when the application defines none. It throws, so a
     * message that nothing handles is not acknowledged and the broker delivers it again.
     */
    @Bean
    @ConditionalOnMissingBean
    RefundSyncESEventConsumer refundSyncESEventConsumerFactory() {
        return payOrderMQDTO -> {
            throw new UnsupportedOperationException("消费者方法未实现");
        };
    }

    /**
     * Called by Spring Boot once the application context is running, after field injection; an
     * exception from here aborts the application's startup.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        RocketFactory factory = new DefaultRocketFactory();

        //业务自己的消费者组
        if (groupRefundSyncEsConfig != null && !StringUtils.isBlank(groupRefundSyncEsConfig.getGroupName())) {
            log.debug("group={}", groupRefundSyncEsConfig.getGroupName());
            // With RocketMQ's default clustering mode, instances in one group share the tag's
            // messages, and each separate group gets a full copy.
            RocketPushConsumer consumer = factory.createPushConsumer(
                    groupRefundSyncEsConfig.getGroupName(),
                    nameSrvAddr,
                    OrderConstants.TOPIC,
                    OrderConstants.TAGS_REFUND_SYNC_ES,
                    (MessageListenerConcurrently) (List<MessageExt> msgs, ConsumeConcurrentlyContext context) -> {
                        //根据业务情况而定
                        MessageExt messageExt = msgs.get(0);
                        // Catching Exception means a bad body, a parse failure or an error in the
                        // business handler all lead to a retry, not to an acknowledgement.
                        try {
                            // The bytes are decoded with UTF-8 and mapped by fastjson into
                            // RefundOrderMQDTO; bad JSON fails here, before the handler runs.
                            RefundOrderMQDTO refundOrderMQDTO = JSON.parseObject(new String(messageExt.getBody(), "utf-8"),
                                    new TypeReference<RefundOrderMQDTO>() {
                                    });
                            // With no RefundSyncESEventConsumer defined by the application, the
                            // fallback bean throws here on every message, so nothing is
                            // acknowledged.
                            refundSyncESEventConsumer.excute(refundOrderMQDTO);
                            log.info("msg.getMsgId() = {} 执行成功", messageExt.getMsgId());
                            // Marks the message as consumed, and the group's progress moves past
                            // it.
                            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                        } catch (Exception e) {
                            log.error("msg.getMsgId() = {} 执行失败", messageExt.getMsgId(), e);
                            // The message is scheduled for delayed redelivery, and once RocketMQ's
                            // retry limit is reached it is moved to the group's dead-letter queue.
                            return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                        }
                    });
            // Invoked last, once the listener is in place, so listening starts with a handler
            // attached.
            consumer.listening();
        } else {
            //不要随意去掉
            throw new IllegalArgumentException("未定义消费组");
        }

    }
}
