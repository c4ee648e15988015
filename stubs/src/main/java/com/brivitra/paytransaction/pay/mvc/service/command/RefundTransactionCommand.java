package com.brivitra.paytransaction.pay.mvc.service.command;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: a refund asked of the channel.
 */
@Data
public class RefundTransactionCommand implements Serializable {

    private Long merchantId;

    private String orderNumber;

    private String refundNumber;

    private String refundDesc;

    private BigDecimal transactionFee;

    private BigDecimal refundFee;

}
