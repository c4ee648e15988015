/*
 * Declares a single method, excute, taking a PayOrderMQDTO with no result.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;

public interface OrderWaitEventConsumer {

    void excute(PayOrderMQDTO payOrder);
}
