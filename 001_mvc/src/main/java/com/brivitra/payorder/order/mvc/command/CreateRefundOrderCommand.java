package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Refunds part or all of an order, given by orderId or orderNumber.
 */
@Data
public class CreateRefundOrderCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    @NotNull
    private Long merchantId;

    @NotNull
    private BigDecimal refundFee;

    private String refundDesc;

    private String outRefundNumber;

    private String appid;
}
