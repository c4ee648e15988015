/*
 * Starts a RocketMQ push consumer when the Spring Boot application has started. It routes messages
 * carrying OrderConstants.TAGS_REFUND_SUCCESS on OrderConstants.TOPIC to
 * RefundSuccessEventConsumer. The group comes from GroupRefundSuccessConfig and the name-server
 * address from configuration. A missing or blank group throws, which makes startup fail. Each
 * message body becomes a RefundOrderMQDTO, and an exception at any stage returns RECONSUME_LATER
 * so the broker retries that message.
 */
package com.brivitra.payorder.order.mvc.event.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.RocketFactory;
import com.brivitra.event.rocketmq.RocketPushConsumer;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderConstants;
import com.brivitra.payorder.order.mvc.event.RefundSuccessEventConsumer;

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
public class RefundSuccessEventConsumerConfigure implements ApplicationRunner {
    /**
     * A named "MQ" logger, so log output from this consumer is grouped with the other MQ
     * configurers, not filed under this class.
     */
    private static final Logger log = LoggerFactory.getLogger("MQ");
    /**
     * The trailing colon makes the default an empty string, so a missing property does not fail
     * injection; the value reaches createPushConsumer unchecked.
     */
    @Value("${spring.rocketMQ.namesrvAddr:}")
    private String nameSrvAddr;
    //业务自己的消费者组
    @Autowired
    GroupRefundSuccessConfig groupRefundSuccessConfig;
    @Autowired
    RefundSuccessEventConsumer refundSuccessEventConsumer;

    /**
     * Fallback consumer, registered only when the application defines none. It throws, so a
     * message that nothing handles is not acknowledged and the broker delivers it again.
     */
    @Bean
    @ConditionalOnMissingBean
    RefundSuccessEventConsumer refundSuccessEventConsumerFactory() {
        return payOrderMQDTO -> {
            throw new UnsupportedOperationException("消费者方法未实现");
        };
    }

    /**
     * ApplicationRunner hook that runs after the context is ready, so the autowired config and
     * consumer can be used; if it throws, the application does not come up.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        RocketFactory factory = new DefaultRocketFactory();

        //业务自己的消费者组
        if (groupRefundSuccessConfig != null && !StringUtils.isBlank(groupRefundSuccessConfig.getGroupName())) {
            log.debug("group={}", groupRefundSuccessConfig.getGroupName());
            // The group name decides which consumer instances share delivery: with RocketMQ's
            // default clustering, instances in the same group split the messages and another group
            // receives all of them separately.
            RocketPushConsumer consumer = factory.createPushConsumer(
                    groupRefundSuccessConfig.getGroupName(),
                    nameSrvAddr,
                    OrderConstants.TOPIC,
                    OrderConstants.TAGS_REFUND_SUCCESS,
                    (MessageListenerConcurrently) (List<MessageExt> msgs, ConsumeConcurrentlyContext context) -> {
                        //根据业务情况而定
                        MessageExt messageExt = msgs.get(0);
                        // Parse errors, encoding errors and business failures all end in the same
                        // catch, so each failure is a retry rather than a lost message.
                        try {
                            // The raw bytes are decoded as UTF-8, then fastjson builds a
                            // RefundOrderMQDTO; invalid JSON throws before the handler runs.
                            RefundOrderMQDTO refundOrderMQDTO = JSON.parseObject(new String(messageExt.getBody(), "utf-8"),
                                    new TypeReference<RefundOrderMQDTO>() {
                                    });
                            // When the application defines no RefundSuccessEventConsumer, the
                            // throwing fallback is injected, and every message goes to the retry
                            // path.
                            refundSuccessEventConsumer.excute(refundOrderMQDTO);
                            log.info("msg.getMsgId() = {} 执行成功", messageExt.getMsgId());
                            // Reports success, so the broker counts the message as consumed for
                            // this group.
                            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                        } catch (Exception e) {
                            log.error("msg.getMsgId() = {} 执行失败", messageExt.getMsgId(), e);
                            // Tells RocketMQ to deliver the message again after a delay; repeated
                            // failures go on until the retry limit, and then the message goes to
                            // the dead-letter queue.
                            return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                        }
                    });
            // Runs after the consumer has its listener, so the consumer already has a handler when
            // listening begins.
            consumer.listening();
        } else {
            //不要随意去掉
            throw new IllegalArgumentException("未定义消费组");
        }

    }
}
