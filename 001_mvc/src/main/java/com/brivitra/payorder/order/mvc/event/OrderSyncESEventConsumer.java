/*
 * Declares one method, excute, that receives a PayOrderMQDTO and returns nothing.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;

public interface OrderSyncESEventConsumer {

    void excute(PayOrderMQDTO payOrder);
}
