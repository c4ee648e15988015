package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the channel's state of a transaction.
 */
@Data
public class RefreshTransactionDTO implements Serializable {

    private String tradeState;

    private BigDecimal paidInAmount;

    private BigDecimal realPayAmount;

    private BigDecimal discountAmount;

    private String payTime;

    private String payerId;

    private Integer payChannelId;

}
