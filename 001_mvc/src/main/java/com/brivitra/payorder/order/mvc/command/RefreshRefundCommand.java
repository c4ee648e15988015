package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Refreshes a refund, given by refundId or refundNumber.
 */
@Data
public class RefreshRefundCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long refundId;

    private String refundNumber;

    @NotNull
    private Long merchantId;
}
