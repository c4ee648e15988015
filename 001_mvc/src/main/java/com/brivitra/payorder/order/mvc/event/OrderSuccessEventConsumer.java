/*
 * Declares one method, excute, taking a PayOrderMQDTO; implementations decide the handling.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;

public interface OrderSuccessEventConsumer {

    void excute(PayOrderMQDTO payOrder);
}
