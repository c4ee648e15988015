/*
 * Declares one method, excute, taking a RefundOrderMQDTO; implementations supply the handling.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

public interface RefundSyncESEventConsumer {

    void excute(RefundOrderMQDTO payOrder);
}
