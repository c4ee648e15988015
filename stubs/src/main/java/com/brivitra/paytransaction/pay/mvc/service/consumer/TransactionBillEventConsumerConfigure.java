package com.brivitra.paytransaction.pay.mvc.service.consumer;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionBillEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionBillEventConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the pay-transaction service's client library: imported by
 * {@link EnableTransactionBillEventConsumer}; passes each bill event to the
 * TransactionBillEventConsumer bean. A bean of the same name declared by the importing class
 * replaces the log-only fallback below.
 */
@Configuration
public class TransactionBillEventConsumerConfigure extends TransactionEventConsumerConfigure<TransactionBillDTO> {

    @Autowired
    private TransactionBillEventConsumer transactionBillEventConsumer;

    public TransactionBillEventConsumerConfigure() {
        super(EnableTransactionBillEventConsumer.class, TransactionConstants.TAGS_BILL, TransactionBillDTO.class);
    }

    @Bean
    TransactionBillEventConsumer transactionBillEventConsumerFactory() {
        return event -> log.info("消费者方法未实现");
    }

    @Override
    protected void excute(TransactionBillDTO event) {
        transactionBillEventConsumer.excute(event);
    }
}
