/*
 * Publishes payment and refund events to the single RocketMQ topic in OrderConstants, marking each
 * kind of event with its own tag. Each method builds a new factory and producer for the shared
 * producer group and the injected name-server address, then sends the DTO. The queue is chosen by
 * hashing the order number, or the refund order number for refunds, so every event for one number
 * lands on the same queue. payWait is the only method that sends with a delay. The class keeps no
 * producer between calls; the address field is its only state.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.event.rocketmq.DelayLevel;
import com.brivitra.event.rocketmq.RocketFactory;
import com.brivitra.event.rocketmq.RocketProducer;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

import org.apache.rocketmq.client.producer.selector.SelectMessageQueueByHash;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DefaultOrderEventProvider implements OrderEventProvider {

	private static final Logger log = LoggerFactory.getLogger(DefaultOrderEventProvider.class);
	/**
	 * Name-server address from the spring.rocketMQ.namesrvAddr property; every send method reads
	 * it when it builds its producer.
	 */
	@Value("${spring.rocketMQ.namesrvAddr:''}")
	private String SERVER_ADDRESS;

	@Override
	public void paySyncES(PayOrderMQDTO event) {
		// A fresh factory per event, so the producer is created on each call rather than reused
		// from an earlier one.
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_PAY_SYNC_ES);
		// SelectMessageQueueByHash takes abs(arg.hashCode()) modulo the queue count; e.g. a hash
		// of 10 with 4 queues gives queue 2 for every event of that order.
		producer.send(event, new SelectMessageQueueByHash(), event.getOrderNumber());
	}

	@Override
	public void paySuccess(PayOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_PAY_SUCCESS);
		producer.send(event, new SelectMessageQueueByHash(), event.getOrderNumber());
	}

	@Override
	public void paySuccessCallBack(PayOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_PAY_SUCCESS_CALLBACK);
		producer.send(event, new SelectMessageQueueByHash(), event.getOrderNumber());
	}

	@Override
	public void payFailed(PayOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_PAY_FAILED);
		producer.send(event, new SelectMessageQueueByHash(), event.getOrderNumber());
	}

	@Override
	public void payWait(PayOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_PAY_WAIT);
		// Sent at the FIVE_MINUTES delay level, so PAY_WAIT subscribers receive it only after the
		// broker has held it for that delay.
		producer.sendDelay(event, DelayLevel.FIVE_MINUTES, new SelectMessageQueueByHash(), event.getOrderNumber());
	}

	@Override
	public void refundSyncES(RefundOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_REFUND_SYNC_ES);
		// Refunds hash on the refund order number, so a refund and its payment events may land on
		// different queues.
		producer.send(event, new SelectMessageQueueByHash(), event.getRefundOrderNumber());
	}

	@Override
	public void refundSuccess(RefundOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_REFUND_SUCCESS);
		producer.send(event, new SelectMessageQueueByHash(), event.getRefundOrderNumber());
	}

	@Override
	public void refundFailed(RefundOrderMQDTO event) {
		RocketFactory rocketFactory = new DefaultRocketFactory();
		RocketProducer producer = rocketFactory.createProducer(OrderConstants.PRODUCT_GROUP,
				SERVER_ADDRESS, OrderConstants.TOPIC, 
				OrderConstants.TAGS_REFUND_FAILED);
		producer.send(event, new SelectMessageQueueByHash(), event.getRefundOrderNumber());
	}

}
