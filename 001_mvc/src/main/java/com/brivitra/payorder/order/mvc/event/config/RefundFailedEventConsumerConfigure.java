/*
 * Starts a RocketMQ push consumer once the Spring Boot application has started. It hands each
 * message tagged OrderConstants.TAGS_REFUND_FAILED on OrderConstants.TOPIC to the injected
 * RefundFailedEventConsumer. run takes the group name from GroupRefundFailedConfig and the
 * name-server address from configuration, and a blank group stops startup. The listener decodes
 * the body as a RefundOrderMQDTO. Any error while parsing or handling asks RocketMQ to deliver the
 * message again later.
 */
package com.brivitra.payorder.order.mvc.event.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.RocketFactory;
import com.brivitra.event.rocketmq.RocketPushConsumer;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderConstants;
import com.brivitra.payorder.order.mvc.event.RefundFailedEventConsumer;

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
public class RefundFailedEventConsumerConfigure implements ApplicationRunner {
    /**
     * The logger is looked up by the name "MQ" rather than by this class, so these consumer logs
     * share one category with the other configurers that use the same name.
     */
    private static final Logger log = LoggerFactory.getLogger("MQ");
    /**
     * The property is optional: when it is absent the value is an empty string, and run passes it
     * on as is, with no blank check like the one on the group name.
     */
    @Value("${spring.rocketMQ.namesrvAddr:}")
    private String nameSrvAddr;
    //业务自己的消费者组
    @Autowired
    GroupRefundFailedConfig groupRefundFailedConfig;
    @Autowired
    RefundFailedEventConsumer refundFailedEventConsumer;

    /**
     * Fallback consumer, registered only when the application defines none. It throws, so a
     * message that nothing handles is not acknowledged and the broker delivers it again.
     */
    @Bean
    @ConditionalOnMissingBean
    RefundFailedEventConsumer refundFailedEventConsumerFactory() {
        return payOrderMQDTO -> {
            throw new UnsupportedOperationException("消费者方法未实现");
        };
    }

    /**
     * Runs once after the context has started, so the autowired fields are already set; an
     * exception thrown here makes Spring Boot startup fail.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        RocketFactory factory = new DefaultRocketFactory();

        //业务自己的消费者组
        if (groupRefundFailedConfig != null && !StringUtils.isBlank(groupRefundFailedConfig.getGroupName())) {
            log.debug("group={}", groupRefundFailedConfig.getGroupName());
            // Under RocketMQ's default clustering model, instances that share this group split the
            // tag's messages between them, while a different group gets its own copy of each
            // message.
            RocketPushConsumer consumer = factory.createPushConsumer(
                    groupRefundFailedConfig.getGroupName(),
                    nameSrvAddr,
                    OrderConstants.TOPIC,
                    OrderConstants.TAGS_REFUND_FAILED,
                    (MessageListenerConcurrently) (List<MessageExt> msgs, ConsumeConcurrentlyContext context) -> {
                        //根据业务情况而定
                        MessageExt messageExt = msgs.get(0);
                        // The catch below is broad on purpose: it covers decoding errors, fastjson
                        // parse errors and anything the business consumer throws, and turns each
                        // one into a retry.
                        try {
                            // The body bytes are read as UTF-8 and the JSON is mapped onto
                            // RefundOrderMQDTO through a TypeReference; a malformed body throws
                            // here before the consumer is called.
                            RefundOrderMQDTO refundOrderMQDTO = JSON.parseObject(new String(messageExt.getBody(), "utf-8"),
                                    new TypeReference<RefundOrderMQDTO>() {
                                    });
                            // If only the fallback bean exists, this call always throws
                            // UnsupportedOperationException, so every message ends in
                            // RECONSUME_LATER instead of being acknowledged.
                            refundFailedEventConsumer.excute(refundOrderMQDTO);
                            log.info("msg.getMsgId() = {} 执行成功", messageExt.getMsgId());
                            // Acknowledges the message, so the group does not receive it again.
                            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                        } catch (Exception e) {
                            log.error("msg.getMsgId() = {} 执行失败", messageExt.getMsgId(), e);
                            // RocketMQ puts the message back for a delayed retry with growing
                            // intervals; once the retry limit is used up, the broker moves it to
                            // the group's dead-letter queue.
                            return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                        }
                    });
            // Called only after the listener has been passed to the factory, so the consumer has a
            // handler before it starts listening.
            consumer.listening();
        } else {
            //不要随意去掉
            throw new IllegalArgumentException("未定义消费组");
        }

    }
}
