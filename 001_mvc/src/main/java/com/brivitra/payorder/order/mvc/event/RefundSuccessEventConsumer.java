/*
 * Declares a single method, excute, receiving a RefundOrderMQDTO with no result.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

public interface RefundSuccessEventConsumer {

    void excute(RefundOrderMQDTO payOrder);
}
