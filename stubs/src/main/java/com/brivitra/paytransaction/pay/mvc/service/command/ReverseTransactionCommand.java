package com.brivitra.paytransaction.pay.mvc.service.command;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: reverses an unpaid B2C transaction.
 */
@Data
public class ReverseTransactionCommand implements Serializable {

    private Long merchantId;

    private String orderNumber;

}
