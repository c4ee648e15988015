/*
 * Declares one method, excute, that takes a PayOrderMQDTO and returns nothing.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;

public interface OrderFailedEventConsumer {

    void excute(PayOrderMQDTO payOrder);
}
