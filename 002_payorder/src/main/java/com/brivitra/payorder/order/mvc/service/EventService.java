/*
 * Contract for handling a queued message about an order that is still paying.
 */
package com.brivitra.payorder.order.mvc.service;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;

public interface EventService {

    void userPayingEventConsumer(PayOrderMQDTO payOrderMQDTO);

}
