/*
 * Binds AbstractGroupConfig to EnableRefundFailedEventConsumer, so groupName is read from the
 * annotation on the importing class.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableRefundFailedEventConsumer#groupName()}.
 */
@Configuration
public class GroupRefundFailedConfig extends AbstractGroupConfig {

    public GroupRefundFailedConfig() {
        super(EnableRefundFailedEventConsumer.class);
    }
}
