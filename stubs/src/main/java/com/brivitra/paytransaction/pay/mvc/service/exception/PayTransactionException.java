package com.brivitra.paytransaction.pay.mvc.service.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * Stand-in for the pay-transaction service's client library: a failed transaction operation.
 */
public class PayTransactionException extends BaseException {

    public PayTransactionException(String errMessage) {
        super(errMessage);
    }
}
