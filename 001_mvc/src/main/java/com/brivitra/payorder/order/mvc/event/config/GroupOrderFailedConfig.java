/*
 * Binds AbstractGroupConfig to EnableOrderFailedEventConsumer, so the group is read from the class
 * whose import brought this in.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableOrderFailedEventConsumer#groupName()}.
 */
@Configuration
public class GroupOrderFailedConfig extends AbstractGroupConfig {

    public GroupOrderFailedConfig() {
        super(EnableOrderFailedEventConsumer.class);
    }
}
