package com.brivitra.paytransaction.pay.mvc.service.event;

/**
 * Stand-in for the pay-transaction service's client library: the topic and tags of its events.
 */
public class TransactionConstants {

    public static final String PRODUCT_GROUP = "TRANSACTION_EVENT_GROUP";

    public static final String TOPIC = "TRANSACTION_TOPIC";

    public static final String TAGS_CALLBACK = "TRANSACTION_CALLBACK";

    public static final String TAGS_BILL = "TRANSACTION_BILL";
}
