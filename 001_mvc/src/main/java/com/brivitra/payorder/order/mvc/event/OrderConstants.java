/*
 * Shared names for order messaging: one producer group, one topic, consumer group names, and the
 * tags that split the topic by event kind. A consumer receives an event only if the tag it
 * subscribes to equals the tag the sender used, so renaming a tag on only one side stops delivery.
 */
package com.brivitra.payorder.order.mvc.event;

public class OrderConstants {
	public static final String PRODUCT_GROUP = "ORDER_EVENT_GROUP";
	
	public static final String CONSUMER_ORDER_GROUP_FAILED = "ORDER_EVENT_GROUP_FAILED";
	
	public static final String CONSUMER_ORDER_GROUP_SUCCESS = "ORDER_EVENT_GROUP_SUCCESS";
	
	public static final String CONSUMER_ORDER_GROUP_SYNC_ES = "ORDER_EVENT_GROUP_SYNC_ES";
	
	public static final String CONSUMER_ORDER_GROUP_WAIT = "ORDER_EVENT_GROUP_WAIT";
	
	public static final String CONSUMER_REFUND_GROUP_FAILED = "REFUND_EVENT_GROUP_FAILED";
	
	public static final String CONSUMER_REFUND_GROUP_SUCCESS = "REFUND_EVENT_GROUP_SUCCESS";
	
	public static final String CONSUMER_REFUND_GROUP_SYNC_ES = "REFUND_EVENT_GROUP_SYNC_ES";
	
	/**
	 * Payment and refund events all travel on this one topic; only the tag tells them apart.
	 */
	public static final String TOPIC = "ORDER_TOPIC";

	/**
	 * Each publishing method in DefaultOrderEventProvider sends under exactly one of the tags
	 * below.
	 */
	public static final String TAGS_PAY_SYNC_ES = "PAY_SYNC_ES";

	public static final String TAGS_PAY_SUCCESS = "PAY_SUCCESS";

	public static final String TAGS_PAY_SUCCESS_CALLBACK = "PAY_SUCCESS_CALLBACK";

	public static final String TAGS_PAY_FAILED = "PAY_FAILED";

	public static final String TAGS_PAY_WAIT = "PAY_WAIT";

	public static final String TAGS_REFUND_SYNC_ES = "REFUND_SYNC_ES";

	public static final String TAGS_REFUND_SUCCESS = "REFUND_SUCCESS";

	public static final String TAGS_REFUND_FAILED = "REFUND_FAILED";

}
