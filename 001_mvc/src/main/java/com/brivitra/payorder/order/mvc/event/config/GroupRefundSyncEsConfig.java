/*
 * Binds AbstractGroupConfig to EnableRefundSyncESEventConsumer, reading groupName from that
 * annotation where this configuration was imported.
 */
package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableRefundSyncESEventConsumer#groupName()}.
 */
@Configuration
public class GroupRefundSyncEsConfig extends AbstractGroupConfig {

    public GroupRefundSyncEsConfig() {
        super(EnableRefundSyncESEventConsumer.class);
    }
}
