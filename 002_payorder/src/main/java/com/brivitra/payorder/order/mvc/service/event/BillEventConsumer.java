/*
 * Registers a listener in the TRANSACTION_EVENT_GROUP_BILL consumer group that forwards each
 * reconciliation bill message from the transaction service to PayOrderService.orderBill.
 */
package com.brivitra.payorder.order.mvc.service.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.payorder.order.mvc.service.PayOrderService;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionBillEventConsumer;
import com.brivitra.paytransaction.pay.mvc.service.event.config.EnableTransactionBillEventConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;

@EnableTransactionBillEventConsumer(groupName = "TRANSACTION_EVENT_GROUP_BILL")
public class BillEventConsumer {

    private static final Logger log  = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayOrderService payOrderService;

    @Bean
    TransactionBillEventConsumer transactionBillEventConsumerFactory() {
        // The DTO is turned into JSON with fastjson once, and that same text is both logged on the
        // MQ logger and passed to orderBill, which takes a string.
        return transactionBillDTO -> {
            String bill = JSON.toJSONString(transactionBillDTO);
            log.info("接收到对账单消息，内容为：{}", bill);
            payOrderService.orderBill(bill);

        };
    }
}
