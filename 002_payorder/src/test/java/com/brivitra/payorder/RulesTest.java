/*
 * Runs without the Spring context. It checks that OrderStatus and RefundStatus look up values by
 * code and by name and throw PayOrderException for an unknown name, including null. It also checks
 * that PayOrderExcetpionHandler turns each kind of exception into a failed Result with an error
 * code and message.
 */
package com.brivitra.payorder;

import static org.junit.Assert.assertEquals;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.microservice.common.Result;
import com.brivitra.payorder.common.OrderStatus;
import com.brivitra.payorder.common.RefundStatus;
import com.brivitra.payorder.order.mvc.exception.PayOrderException;
import com.brivitra.payorder.order.mvc.exception.PayOrderExcetpionHandler;

import feign.FeignException;

import org.junit.Test;

/**
 * The status lookups and the error codes every answer rests on.
 */
public class RulesTest {

    @Test
    public void statusesAreFoundByNameAndCode() {
        assertEquals(OrderStatus.NOT_PAID, OrderStatus.getByCode(0));
        assertEquals(OrderStatus.USERPAYING, OrderStatus.getByName("USERPAYING"));
        assertEquals(OrderStatus.PARTIAL_REFUNDED, OrderStatus.getByCode(5));
        // REFUNDCLOSE has code 0.
        assertEquals(0, RefundStatus.getByName("REFUNDCLOSE").getCode());
        assertEquals(RefundStatus.PROCESSING, RefundStatus.getByName("PROCESSING"));
    }

    @Test(expected = PayOrderException.class)
    public void anUnknownTradeStateIsRefused() {
        OrderStatus.getByName("PAID");
    }

    @Test(expected = PayOrderException.class)
    public void anUnknownRefundStateIsRefused() {
        RefundStatus.getByName(null);
    }

    @Test
    public void everyExceptionBecomesAnErrorResultWithItsCode() {
        PayOrderExcetpionHandler handler = new PayOrderExcetpionHandler();
        // A PayOrderException gets code 080000 with its own message, while a BaseException keeps
        // its own code.
        assertError("080000", "no order", handler.exceptionHandle(new PayOrderException("no order")));
        assertError("E1", "remote", handler.exceptionHandle(new BaseException("E1", "remote")));
        // A Feign failure (status 500 here) gets code 080000 and a fixed message instead of the
        // remote text, and any other exception gets -1 with its message.
        assertError("080000", "访问超时，请重试", handler.exceptionHandle(FeignException.errorStatus("x", feign.Response.builder()
                .status(500).headers(java.util.Collections.emptyMap()).build())));
        assertError("-1", "boom", handler.exceptionHandle(new IllegalStateException("boom")));
    }

    /**
     * Checks the three fields every error answer sets.
     */
    private static void assertError(String code, String message, Result result) {
        assertEquals(false, result.isSuccess());
        assertEquals(code, result.getErrCode());
        assertEquals(message, result.getErrMsg());
    }
}
