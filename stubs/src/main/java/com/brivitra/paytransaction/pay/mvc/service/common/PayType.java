package com.brivitra.paytransaction.pay.mvc.service.common;

/**
 * Stand-in for the pay-transaction service's client library: B2C, the merchant scans the payer's
 * auth code; C2B, the payer scans.
 */
public enum PayType {
    B2C(1),
    C2B(2);

    private final int code;

    PayType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
