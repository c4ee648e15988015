package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the payment notice of a transaction.
 */
@Data
public class TransactionCallbackDTO implements Serializable {

    private Long merchantId;

    private String orderNumber;

    private String tradeState;

    private BigDecimal paidInAmount;

    private BigDecimal realPayAmount;

    private BigDecimal discountAmount;

    private Integer payChannelId;

}
