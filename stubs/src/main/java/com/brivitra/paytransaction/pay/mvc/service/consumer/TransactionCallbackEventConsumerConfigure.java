package com.brivitra.paytransaction.pay.mvc.service.consumer;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionCallbackDTO;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionCallbackEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionCallbackEventConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the pay-transaction service's client library: imported by
 * {@link EnableTransactionCallbackEventConsumer}; passes each callback event to the
 * TransactionCallbackEventConsumer bean. A bean of the same name declared by the importing class
 * replaces the log-only fallback below.
 */
@Configuration
public class TransactionCallbackEventConsumerConfigure extends TransactionEventConsumerConfigure<TransactionCallbackDTO> {

    @Autowired
    private TransactionCallbackEventConsumer transactionCallbackEventConsumer;

    public TransactionCallbackEventConsumerConfigure() {
        super(EnableTransactionCallbackEventConsumer.class, TransactionConstants.TAGS_CALLBACK, TransactionCallbackDTO.class);
    }

    @Bean
    TransactionCallbackEventConsumer transactionCallbackEventConsumerFactory() {
        return event -> log.info("消费者方法未实现");
    }

    @Override
    protected void excute(TransactionCallbackDTO event) {
        transactionCallbackEventConsumer.excute(event);
    }
}
