/*
 * Registers a listener in the TRANSACTION_EVENT_GROUP_CALLBACK consumer group that forwards each
 * payment callback message from the transaction service to PayOrderService.callback.
 */
package com.brivitra.payorder.order.mvc.service.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.payorder.order.mvc.service.PayOrderService;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionCallbackEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionCallbackEventConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;

@EnableTransactionCallbackEventConsumer(groupName = "TRANSACTION_EVENT_GROUP_CALLBACK")
public class CallbackEventConsumer {

    private static final Logger log  = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayOrderService payOrderService;

    @Bean
    TransactionCallbackEventConsumer transactionCallbackEventConsumerFactory() {
        // callback takes a JSON string, so the DTO is serialized once with fastjson and the same
        // text is both logged on the MQ logger and handed to the service.
        return transactionCallbackDTO -> {
            String callback = JSON.toJSONString(transactionCallbackDTO);
            log.info("接收到支付回调消息，内容为：{}", callback);
            payOrderService.callback(callback);
        };
    }
}
