package com.brivitra.paytransaction.pay.mvc.service.command;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: closes an unpaid C2B transaction.
 */
@Data
public class CloseTransactionCommand implements Serializable {

    private Long merchantId;

    private String orderNumber;

}
