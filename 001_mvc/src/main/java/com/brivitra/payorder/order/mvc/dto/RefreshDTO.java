/*
 * A Lombok bean of an order after a refresh. Unlike SearchOrderInfoDTO it also carries payerId and
 * a refund total, and it gives orderTime and payTime as strings.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * An order as refresh-pay leaves it.
 */
@Data
public class RefreshDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    private Long merchantId;

    private Long merchantUserId;

    private Long storeId;

    private Long storeUserId;

    private Long qrcodeId;

    private Byte payType;

    private Byte payEntry;

    private Byte payTerminal;

    /**
     * Called totalFee here, while the stored order and the search answer call it amount.
     */
    private BigDecimal totalFee;

    private BigDecimal transactionAmount;

    private BigDecimal discountAmount;

    private BigDecimal realPayAmount;

    private BigDecimal paidInAmount;

    /**
     * Absent from the stored OrderPay columns, so it is filled from somewhere other than the order
     * row itself.
     */
    private BigDecimal refundAmount;

    private Byte status;

    private String orderTime;

    private String payTime;

    private String payerId;

    private Integer payChannelId;

    private String body;

    private String detail;

    private String attach;

    private String note;

    private String outOrderNumber;

    private String appid;
}
