/*
 * Holds the shared business description text for payment.
 */
package com.brivitra.payorder.common;

public class BusinessDesc {
    /**
     * 支付
     */
    public final static String PAY = "支付";
}
