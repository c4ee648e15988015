/*
 * Binds AbstractGroupConfig to EnableOrderSyncESEventConsumer; without that annotation on the
 * importer, the group name stays null.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableOrderSyncESEventConsumer#groupName()}.
 */
@Configuration
public class GroupOrderSyncESConfig extends AbstractGroupConfig {

    public GroupOrderSyncESConfig() {
        super(EnableOrderSyncESEventConsumer.class);
    }
}
