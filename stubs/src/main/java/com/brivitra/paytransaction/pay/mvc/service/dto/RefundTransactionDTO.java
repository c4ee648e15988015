package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the answer of a refund.
 */
@Data
public class RefundTransactionDTO implements Serializable {

    private String refundStatus;

    private BigDecimal refundPaidInAmount;

    private BigDecimal refundDiscountAmount;

}
