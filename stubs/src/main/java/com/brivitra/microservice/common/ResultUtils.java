package com.brivitra.microservice.common;

import com.brivitra.commons.exception.BaseException;

/**
 * Stand-in for the maker's micro-service library: builds and reads {@link Result}s.
 */
public class ResultUtils {

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static <T> Result<T> success() {
        return success(null);
    }

    public static <T> Result<T> error(String errCode, String errMsg) {
        Result<T> result = new Result<>();
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        return result;
    }

    /**
     * The data of a successful result; a failed one throws its code and message.
     */
    public static <T> T extractData(Result<T> result) {
        if (!result.isSuccess()) {
            throw new BaseException(result.getErrCode(), result.getErrMsg());
        }
        return result.getData();
    }
}
