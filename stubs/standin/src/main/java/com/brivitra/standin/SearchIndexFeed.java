package com.brivitra.standin;

import com.brivitra.payorder.order.mvc.event.OrderSyncESEventConsumer;
import com.brivitra.payorder.order.mvc.event.RefundSyncESEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.EnableOrderSyncESEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.EnableRefundSyncESEventConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;

/**
 * Stand-in for the statistics-query service's index feed: subscribes to the pay-order service's
 * sync events, as another service does with 001_mvc, and indexes each one.
 */
@EnableOrderSyncESEventConsumer(groupName = "STATISTICS_QUERY_ORDER_SYNC_ES")
@EnableRefundSyncESEventConsumer(groupName = "STATISTICS_QUERY_REFUND_SYNC_ES")
public class SearchIndexFeed {

    @Autowired
    private StatisticsQueryStandin statisticsQueryStandin;

    @Bean
    OrderSyncESEventConsumer orderSyncESEventConsumerFactory() {
        return payOrderMQDTO -> statisticsQueryStandin.index(payOrderMQDTO);
    }

    @Bean
    RefundSyncESEventConsumer refundSyncESEventConsumerFactory() {
        return refundOrderMQDTO -> statisticsQueryStandin.index(refundOrderMQDTO);
    }
}
