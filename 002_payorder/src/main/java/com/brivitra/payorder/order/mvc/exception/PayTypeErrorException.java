/*
 * Payment-type error that carries an explicit code and message.
 */
package com.brivitra.payorder.order.mvc.exception;

public class PayTypeErrorException extends PayOrderException {
    public PayTypeErrorException(String errCode, String errMessage) {
        super(errCode, errMessage);
    }
}
