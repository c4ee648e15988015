/*
 * Business exception carrying an error code and a message; the single-argument constructor uses
 * the default code "080000". @Data adds the accessors that the handler reads.
 */
package com.brivitra.payorder.order.mvc.exception;

import com.brivitra.commons.exception.BaseException;
import lombok.Data;

/**
 * 异常
 */
@Data
public class PayOrderException extends BaseException {

    private String errCode;
    private String errMessage;

    public PayOrderException(String errMessage) {
        super("080000", errMessage);
        this.errCode = "080000";
        this.errMessage = errMessage;
    }

    public PayOrderException(String errCode, String errMessage) {
        super(errCode, errMessage);
        this.errCode = errCode;
        this.errMessage = errMessage;
    }
}
