package com.brivitra.payorder.order.mvc.event.config;

import org.springframework.context.annotation.Configuration;

/**
 * The consumer group given by {@link EnableOrderWaitEventConsumer#groupName()}.
 */
@Configuration
public class GroupOrderWaitConfig extends AbstractGroupConfig {

    public GroupOrderWaitConfig() {
        super(EnableOrderWaitEventConsumer.class);
    }
}
