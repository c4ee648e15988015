/*
 * The common answer of create-pay. MicropayOrder, PreOrder and UnifiedOrder each extend it, so
 * these fields come back in every create-pay answer beside the subclass's own.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * What create-pay answers: the order, with the fields of the command that created it.
 */
@Data
public class CreateOrderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    /**
     * A string rather than a Date, so it is formatted before it is set.
     */
    private String orderTime;

    private Long merchantId;

    private Long storeId;

    private Long merchantUserId;

    private Long storeUserId;

    private Byte payType;

    private Byte payEntry;

    private Byte payTerminal;

    private BigDecimal totalFee;

    private BigDecimal transactionFee;

    private String body;

    private String outOrderNumber;

    private String appid;
}
