package com.brivitra.paytransaction.pay.mvc.service.consumer;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionBillEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionBillEventConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the pay-transaction service's client library: imported by
 * {@link EnableTransactionBillEventConsumer}; passes each bill event to the
 * TransactionBillEventConsumer bean. The fallback below stands only when the application
 * defines none, and throws, so a message that nothing handles is delivered again.
 */
@Configuration
public class TransactionBillEventConsumerConfigure extends TransactionEventConsumerConfigure<TransactionBillDTO> {

    @Autowired
    private TransactionBillEventConsumer transactionBillEventConsumer;

    public TransactionBillEventConsumerConfigure() {
        super(EnableTransactionBillEventConsumer.class, TransactionConstants.TAGS_BILL, TransactionBillDTO.class);
    }

    @Bean
    @ConditionalOnMissingBean
    TransactionBillEventConsumer transactionBillEventConsumerFactory() {
        return event -> {
            throw new UnsupportedOperationException("消费者方法未实现");
        };
    }

    @Override
    protected void excute(TransactionBillDTO event) {
        transactionBillEventConsumer.excute(event);
    }
}
