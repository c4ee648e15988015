package com.brivitra.paytransaction.pay.mvc.service.consumer;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionCallbackDTO;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionCallbackEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionCallbackEventConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the pay-transaction service's client library: imported by
 * {@link EnableTransactionCallbackEventConsumer}; passes each callback event to the
 * TransactionCallbackEventConsumer bean. The fallback below stands only when the application
 * defines none, and throws, so a message that nothing handles is delivered again.
 */
@Configuration
public class TransactionCallbackEventConsumerConfigure extends TransactionEventConsumerConfigure<TransactionCallbackDTO> {

    @Autowired
    private TransactionCallbackEventConsumer transactionCallbackEventConsumer;

    public TransactionCallbackEventConsumerConfigure() {
        super(EnableTransactionCallbackEventConsumer.class, TransactionConstants.TAGS_CALLBACK, TransactionCallbackDTO.class);
    }

    @Bean
    @ConditionalOnMissingBean
    TransactionCallbackEventConsumer transactionCallbackEventConsumerFactory() {
        return event -> {
            throw new UnsupportedOperationException("消费者方法未实现");
        };
    }

    @Override
    protected void excute(TransactionCallbackDTO event) {
        transactionCallbackEventConsumer.excute(event);
    }
}
