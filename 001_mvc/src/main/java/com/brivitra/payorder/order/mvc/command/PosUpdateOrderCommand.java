package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * The outcome of an order a POS terminal took: its trade state, amounts and pay time (yyyy-MM-dd
 * HH:mm:ss).
 */
@Data
public class PosUpdateOrderCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;

    private String orderNumber;

    @NotNull
    private Long merchantId;

    @NotBlank
    private String tradeState;

    private BigDecimal paidInAmount;

    private BigDecimal realPayAmount;

    private BigDecimal discountAmount;

    private String payTime;
}
