/*
 * At startup, subscribes to PAY_FAILED messages on the order topic and passes each decoded
 * PayOrderMQDTO to the OrderFailedEventConsumer bean. run needs a non-blank group name from
 * GroupOrderFailedConfig; without one it throws, and an ApplicationRunner exception stops Spring
 * Boot startup. The listener reads the message body as UTF-8 JSON and calls excute. It returns
 * CONSUME_SUCCESS when the handler succeeds and RECONSUME_LATER on any exception, which makes the
 * broker retry.
 */
package com.brivitra.payorder.order.mvc.event.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.RocketFactory;
import com.brivitra.event.rocketmq.RocketPushConsumer;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderConstants;
import com.brivitra.payorder.order.mvc.event.OrderFailedEventConsumer;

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

public class OrderFailedEventConsumerConfigure implements ApplicationRunner {

	/**
	 * A logger named "MQ", shared with the other consumer configurers, so all consumer logs go to
	 * one category.
	 */
	private static final Logger log = LoggerFactory.getLogger("MQ");

	/**
	 * Empty string when the property is absent; it is passed straight to the push consumer.
	 */
	@Value("${spring.rocketMQ.namesrvAddr:}")
	private String nameSrvAddr;

	/**
	 * Supplies the consumer group; run refuses to start without a non-blank name here.
	 */
	@Autowired
	GroupOrderFailedConfig groupOrderFailedConfig;

	/**
	 * The handler for each decoded message: the application's own bean, or the throwing fallback
	 * below.
	 */
	@Autowired
	OrderFailedEventConsumer orderFailedEventConsumer;

	/**
	 * Fallback consumer, registered only when the application defines none. It throws, so a
	 * message that nothing handles is not acknowledged and the broker delivers it again.
	 */
	@Bean
	@ConditionalOnMissingBean
	OrderFailedEventConsumer orderFailedEventConsumerFactory() {
		return payOrderMQDTO -> {
			throw new UnsupportedOperationException("消费者方法未实现");
		};
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void run(ApplicationArguments args) throws Exception {
		RocketFactory factory = new DefaultRocketFactory();
		// isBlank treats null, "" and whitespace such as "  " alike, so any of these takes the
		// else branch.
		if (groupOrderFailedConfig != null && !StringUtils.isBlank(groupOrderFailedConfig.getGroupName())) {
			log.debug("group={}", groupOrderFailedConfig.getGroupName());
			RocketPushConsumer pushConsumer = factory.createPushConsumer(groupOrderFailedConfig.getGroupName(), nameSrvAddr, OrderConstants.TOPIC,
					OrderConstants.TAGS_PAY_FAILED,
					new MessageListenerConcurrently() {
						@Override
						public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
																		ConsumeConcurrentlyContext context) {
							// Only the first delivered message is decoded and handled.
							MessageExt msg = msgs.get(0);
							try {
								// Bytes become a UTF-8 string, then fastjson binds the string to
								// PayOrderMQDTO; malformed JSON throws into the catch below.
								PayOrderMQDTO message = JSON.parseObject(new String(msg.getBody(), "utf-8"), new TypeReference<PayOrderMQDTO>() {});
								orderFailedEventConsumer.excute(message);
								log.info("msg.getMsgId() = {} 执行成功", msg.getMsgId());
								return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
							} catch (Exception e) {
								log.error("msg.getMsgId() = {} 执行失败", msg.getMsgId(), e);
								// The same status as for a handler failure, so a bad body is
								// retried just like a failed excute.
								return ConsumeConcurrentlyStatus.RECONSUME_LATER;
							}
						}
					});
			// Starts the subscription; from here the listener above is called on RocketMQ's
			// consumer threads.
			pushConsumer.listening();
		} else {
			// Thrown out of run, this fails application startup instead of leaving PAY_FAILED
			// events unconsumed.
			throw new IllegalArgumentException("未定义消费组");
		}
	}
}
