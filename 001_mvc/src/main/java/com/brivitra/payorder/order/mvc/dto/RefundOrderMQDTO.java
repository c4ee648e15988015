/*
 * Broker payload for a refund. Its fields are those of OrderRefund with id dropped and orderNumber
 * added, so a consumer can match the refund to its order by either key. Times stay as Date.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Refund event body, sent on ORDER_TOPIC with the refund tags.
 */
@Data
public class RefundOrderMQDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    private Long merchantId;

    private Long merchantUserId;

    private Byte payEntry;

    private String refundOrderNumber;

    private String outRefundNumber;

    private String appid;

    private BigDecimal refundAmount;

    private BigDecimal refundDiscount;

    private BigDecimal refundPaidInAmount;

    private BigDecimal refundRealPayAmount;

    private Byte status;

    private Date refundTime;

    private Date createTime;

    private Date updateTime;
}
