package com.brivitra.paytransaction.pay.mvc.service.command;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: asks the state of an order's
 * transaction.
 */
@Data
public class RefreshTransactionCommand implements Serializable {

    private Long merchantId;

    private String orderNumber;

}
