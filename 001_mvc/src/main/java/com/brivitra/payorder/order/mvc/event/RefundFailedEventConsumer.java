/*
 * Declares one method, excute, that takes a RefundOrderMQDTO and returns nothing.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

public interface RefundFailedEventConsumer {

    void excute(RefundOrderMQDTO payOrder);
}
