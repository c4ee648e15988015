/*
 * A lookup key: either order field may be set, while merchantId must not be null wherever the
 * object is validated.
 */
package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Finds an order by orderId or orderNumber.
 */
@Data
public class SearchOrderInfoCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    @NotNull
    private Long merchantId;
}
