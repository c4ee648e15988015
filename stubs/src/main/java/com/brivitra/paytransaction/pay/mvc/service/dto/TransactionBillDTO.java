package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: one reconciliation line, of a
 * transaction or of a refund.
 */
@Data
public class TransactionBillDTO implements Serializable {

    private Long merchantId;

    private String orderNumber;

    private String refundNumber;

    private String tradeState;

    private String refundState;

    private String endTime;

}
