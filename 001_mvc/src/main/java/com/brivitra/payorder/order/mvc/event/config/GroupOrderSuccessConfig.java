/*
 * Binds AbstractGroupConfig to EnableOrderSuccessEventConsumer; the group name comes from that
 * annotation on the importing class.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableOrderSuccessEventConsumer#groupName()}.
 */
@Configuration
public class GroupOrderSuccessConfig extends AbstractGroupConfig {

    public GroupOrderSuccessConfig() {
        super(EnableOrderSuccessEventConsumer.class);
    }
}
