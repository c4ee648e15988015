/*
 * Contract for publishing order events: five payment events carry a PayOrderMQDTO and three refund
 * events carry a RefundOrderMQDTO, and each method maps to its own message tag.
 */
package com.brivitra.payorder.order.mvc.event;

import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

public interface OrderEventProvider {

	public void paySyncES(PayOrderMQDTO event);

	public void paySuccess(PayOrderMQDTO event);

	public void paySuccessCallBack(PayOrderMQDTO event);

	public void payFailed(PayOrderMQDTO event);

	public void payWait(PayOrderMQDTO event);

	public void refundSyncES(RefundOrderMQDTO event);

	public void refundSuccess(RefundOrderMQDTO event);

	public void refundFailed(RefundOrderMQDTO event);

}
