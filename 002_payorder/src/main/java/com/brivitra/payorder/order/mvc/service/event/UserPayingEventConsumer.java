/*
 * Registers a listener in the order wait consumer group for orders still in the paying state. Each
 * message is logged as JSON and handed to EventService.userPayingEventConsumer, which decides
 * whether to reverse or close the transaction.
 */
package com.brivitra.payorder.order.mvc.service.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.payorder.order.mvc.event.OrderConstants;
import com.brivitra.payorder.order.mvc.event.OrderWaitEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.EnableOrderWaitEventConsumer;
import com.brivitra.payorder.order.mvc.service.EventService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;

@EnableOrderWaitEventConsumer(groupName = OrderConstants.CONSUMER_ORDER_GROUP_WAIT)
public class UserPayingEventConsumer {

    private static final Logger log  = LoggerFactory.getLogger("MQ");

    @Autowired
    private EventService eventService;

    @Bean
    OrderWaitEventConsumer orderWaitEventConsumerFactory() {
        return payOrderMQDTO -> {
            // The JSON is used only for the log line. Unlike the bill and callback consumers, this
            // one passes the service the DTO object rather than the string.
            String payOrder = JSON.toJSONString(payOrderMQDTO);
            log.info("接收到订单支付中消息，内容为：{}", payOrder);
            eventService.userPayingEventConsumer(payOrderMQDTO);
        };
    }

}
