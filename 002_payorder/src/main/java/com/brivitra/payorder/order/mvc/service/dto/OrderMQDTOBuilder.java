/*
 * Static mappers that copy a stored pay order row or refund row into the DTOs sent over the
 * message queue. Neither mapper keeps state. Each call builds a fresh DTO and copies it field by
 * field, so a field added to a DTO stays unset until a matching line is added here. A null source
 * row throws NullPointerException on its first getter.
 */
package com.brivitra.payorder.order.mvc.service.dto;

import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayWithBLOBs;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderRefund;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;

public class OrderMQDTOBuilder {


    /**
     * Copies the order row into a PayOrderMQDTO. The pay channel is not read from the row; it
     * comes from the caller. EventServiceImpl passes null, so the channel is absent from the
     * messages it sends.
     */
    public static PayOrderMQDTO payOrderMQDTO(Integer payChannelId, OrderPayWithBLOBs orderPayWithBLOBs) {
        PayOrderMQDTO payOrderMQDTO = new PayOrderMQDTO();
        payOrderMQDTO.setOrderId(orderPayWithBLOBs.getId());
        payOrderMQDTO.setMerchantId(orderPayWithBLOBs.getMerchantId());
        payOrderMQDTO.setStoreId(orderPayWithBLOBs.getStoreId());
        payOrderMQDTO.setMerchantUserId(orderPayWithBLOBs.getMerchantUserId());
        payOrderMQDTO.setStoreUserId(orderPayWithBLOBs.getStoreUserId());
        payOrderMQDTO.setQrcodeId(orderPayWithBLOBs.getQrcodeId());
        payOrderMQDTO.setPayType(orderPayWithBLOBs.getPayType());
        payOrderMQDTO.setPayEntry(orderPayWithBLOBs.getPayEntry());
        payOrderMQDTO.setPayTerminal(orderPayWithBLOBs.getPayTerminal());
        // DTO and row names differ here and below: the row's amount becomes orderAmount, and its
        // discount becomes discountAmount. A copy that matched fields by name would miss them.
        payOrderMQDTO.setOrderAmount(orderPayWithBLOBs.getAmount());
        payOrderMQDTO.setTransactionAmount(orderPayWithBLOBs.getTransactionAmount());
        payOrderMQDTO.setBody(orderPayWithBLOBs.getBody());
        payOrderMQDTO.setDetail(orderPayWithBLOBs.getDetail());
        payOrderMQDTO.setNote(orderPayWithBLOBs.getNote());
        payOrderMQDTO.setAttach(orderPayWithBLOBs.getAttach());
        payOrderMQDTO.setCreateTime(orderPayWithBLOBs.getCreateTime());
        payOrderMQDTO.setPayChannelId(payChannelId);
        payOrderMQDTO.setDiscountAmount(orderPayWithBLOBs.getDiscount());
        payOrderMQDTO.setRealPayAmount(orderPayWithBLOBs.getRealPayAmount());
        payOrderMQDTO.setPaidInAmount(orderPayWithBLOBs.getPaidInAmount());
        payOrderMQDTO.setUpdateTime(orderPayWithBLOBs.getUpdateTime());
        payOrderMQDTO.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        payOrderMQDTO.setPayTime(orderPayWithBLOBs.getPayTime());
        payOrderMQDTO.setStatus(orderPayWithBLOBs.getStatus());
        payOrderMQDTO.setOutOrderNumber(orderPayWithBLOBs.getOutOrderNumber());
        payOrderMQDTO.setAppid(orderPayWithBLOBs.getAppid());
        return payOrderMQDTO;
    }

    /**
     * Copies a refund row into a RefundOrderMQDTO. The order number is taken from the caller,
     * while the order id comes from the refund row, so the caller must pass the number that
     * belongs to that id.
     */
    public static RefundOrderMQDTO refundOrderMQDTO(String orderNumber, OrderRefund orderRefund) {
        RefundOrderMQDTO refundOrderMQDTO = new RefundOrderMQDTO();
        refundOrderMQDTO.setOrderId(orderRefund.getOrderId());
        refundOrderMQDTO.setOrderNumber(orderNumber);
        refundOrderMQDTO.setMerchantId(orderRefund.getMerchantId());
        refundOrderMQDTO.setMerchantUserId(orderRefund.getMerchantUserId());
        refundOrderMQDTO.setPayEntry(orderRefund.getPayEntry());
        refundOrderMQDTO.setRefundAmount(orderRefund.getRefundAmount());
        refundOrderMQDTO.setCreateTime(orderRefund.getCreateTime());
        refundOrderMQDTO.setRefundDiscount(orderRefund.getRefundDiscount());
        refundOrderMQDTO.setRefundPaidInAmount(orderRefund.getRefundPaidInAmount());
        refundOrderMQDTO.setRefundRealPayAmount(orderRefund.getRefundRealPayAmount());
        refundOrderMQDTO.setRefundOrderNumber(orderRefund.getRefundOrderNumber());
        refundOrderMQDTO.setOutRefundNumber(orderRefund.getOutRefundNumber());
        refundOrderMQDTO.setAppid(orderRefund.getAppid());
        refundOrderMQDTO.setUpdateTime(orderRefund.getUpdateTime());
        refundOrderMQDTO.setRefundTime(orderRefund.getRefundTime());
        refundOrderMQDTO.setStatus(orderRefund.getStatus());
        return refundOrderMQDTO;
    }
}
