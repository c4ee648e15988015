/*
 * Names an order for refresh by orderId or orderNumber, neither of them constrained, within a
 * required merchant; merchantUserId is optional.
 */
package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Refreshes an order, given by orderId or orderNumber.
 */
@Data
public class RefreshCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    @NotNull
    private Long merchantId;

    private Long merchantUserId;
}
