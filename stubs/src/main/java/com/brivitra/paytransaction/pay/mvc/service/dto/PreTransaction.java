package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: a pre-created transaction.
 */
@Data
public class PreTransaction implements Serializable {

    private String transactionNumber;

}
