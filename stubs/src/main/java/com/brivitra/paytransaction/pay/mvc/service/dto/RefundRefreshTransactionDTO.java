package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the channel's state of a refund.
 */
@Data
public class RefundRefreshTransactionDTO implements Serializable {

    private String refundState;

    private BigDecimal refundPaidInAmount;

    private BigDecimal refundDiscountAmount;

}
