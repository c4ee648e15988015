/*
 * Binds AbstractGroupConfig to EnableRefundSuccessEventConsumer; the group is taken from the
 * importing class's annotation, or stays null.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableRefundSuccessEventConsumer#groupName()}.
 */
@Configuration
public class GroupRefundSuccessConfig extends AbstractGroupConfig {

    public GroupRefundSuccessConfig() {
        super(EnableRefundSuccessEventConsumer.class);
    }
}
