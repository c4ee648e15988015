/*
 * Global REST exception handler that turns any thrown error into a Result body, always sent with
 * HTTP 200. The checks run from most specific to most general: the service exception first, then
 * the shared BaseException, then Feign client failures, and finally anything else.
 */
package com.brivitra.payorder.order.mvc.exception;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.ResultUtils;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class PayOrderExcetpionHandler {
    private final static Logger log = LoggerFactory.getLogger(PayOrderExcetpionHandler.class);

    @ExceptionHandler
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Result exceptionHandle(Throwable t) {
        // Checked before BaseException because PayOrderException is a subclass, so its own code
        // and message fields are the ones read.
        if (t instanceof PayOrderException) {
            log.error("支付服务异常统一处理", t);
            PayOrderException ex = (PayOrderException) t;
            ex.printStackTrace();
            return ResultUtils.error(ex.getErrCode(), ex.getErrMessage());
        }
        if (t instanceof BaseException) {
            log.error("支付服务异常统一处理", t);
            BaseException ex = (BaseException) t;
            ex.printStackTrace();
            return ResultUtils.error(ex.getErrCode(), ex.getErrMessage());
        }
        // Whatever the Feign cause, the client gets code "080000" with a fixed retry message.
        if (t instanceof FeignException) {
            log.error("支付服务异常统一处理", t);
            FeignException ex = (FeignException) t;
            ex.printStackTrace();
            return ResultUtils.error("080000", "访问超时，请重试");
        }
        t.printStackTrace();
        log.error("未处理的异常情况", t);
        // Fallback code "-1", carrying the raw message, which may be null.
        return ResultUtils.error("-1", t.getMessage());
    }
}
