package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: what a payment call answers.
 */
@Data
public class PayTransactionDTO implements Serializable {
}
