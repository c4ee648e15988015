/*
 * Adds the settled amounts, status, channel and pay time to CreateOrderDTO. The equals and
 * hashCode generated here compare only the fields declared in this class.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * A B2C order paid by the payer's auth code.
 */
@Data
public class MicropayOrder extends CreateOrderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal transactionAmount;

    private BigDecimal discountAmount;

    private BigDecimal realPayAmount;

    private BigDecimal paidInAmount;

    private Byte status;

    private Integer payChannelId;

    private String payTime;
}
