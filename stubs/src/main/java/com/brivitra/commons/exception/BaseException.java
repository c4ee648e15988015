package com.brivitra.commons.exception;

/**
 * Stand-in for the maker's commons library: an unchecked exception with an error code and message.
 */
public class BaseException extends RuntimeException {

    private String errCode;
    private String errMessage;

    public BaseException(String errMessage) {
        super(errMessage);
        this.errMessage = errMessage;
    }

    public BaseException(String errCode, String errMessage) {
        super(errMessage);
        this.errCode = errCode;
        this.errMessage = errMessage;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
