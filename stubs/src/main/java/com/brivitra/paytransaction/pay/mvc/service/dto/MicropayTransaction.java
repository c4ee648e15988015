package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the answer of a B2C payment.
 */
@Data
public class MicropayTransaction extends PayTransactionDTO implements Serializable {

    private Integer payChannelId;

    private BigDecimal paidInAmount;

    private BigDecimal realPayAmount;

    private BigDecimal discountAmount;

    private String payTime;

}
