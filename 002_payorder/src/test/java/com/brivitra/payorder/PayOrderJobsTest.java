/*
 * Drives the /order endpoints through the running context that ContextTest provides, with one
 * merchant, MERCHANT, for every test. Each test creates orders with createOrder or post, then
 * checks the answer and also the stored row, through status, orderRow or plain SQL on the yearly
 * order_pay_<year> table. Some tests rewrite a row in the database first, such as setting a paid
 * order back to status 0 or forward to 3, so that an endpoint meets that state. Effects that
 * arrive asynchronously, such as the statistics sync and the event consumers in TestSubscriber,
 * are checked inside eventually. Numbers built from System.nanoTime keep one run's rows apart from
 * earlier ones.
 */
package com.brivitra.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The HTTP jobs of /order, one request after another as a caller makes them.
 */
public class PayOrderJobsTest extends ContextTest {

    /**
     * The Feign interceptor bean. The last test applies it to a bare RequestTemplate to see which
     * header it adds.
     */
    @Autowired
    private RequestInterceptor headerInterceptor;

    @Test
    public void b2cPaysAtOnceAndMarksThePayment() {
        // Mode 1 with payType 1 and an authCode pays at once. totalFee and transactionFee are both
        // 12.5, so the paid amount must come back as exactly 12.5.
        JSONObject order = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE, "totalFee", 12.5, "transactionFee", 12.5);
        assertEquals(1, order.getIntValue("status"));
        // compareTo is used because BigDecimal.equals also compares scale, so 12.5 and 12.50 would
        // count as different.
        assertEquals(0, new BigDecimal("12.5").compareTo(order.getBigDecimal("paidInAmount")));
        assertNotNull(order.getString("payTime"));
        // status reads the stored row, so this checks the database and not just the answer.
        assertEquals(1, status(order.getLongValue("orderId")));
    }

    @Test
    public void b2cAboveTheLimitWaitsAndAFailureMarksTheOrderFailed() {
        // The suffix makes both outOrderNumbers unique to this run, so each lookup below finds
        // this run's row only.
        long suffix = System.nanoTime();
        // Same auth code as the paying test, but 2000 instead of 12.5: the answer is not a success
        // and carries errCode 080000.
        JSONObject waiting = post("/order/create-pay", json("createOrderMode", 1, "merchantId", MERCHANT, "payType", 1, "payEntry", 1,
                "totalFee", 2000, "transactionFee", 2000, "authCode", AUTH_CODE, "outOrderNumber", "WAIT-" + suffix));
        assertFalse(waiting.getBooleanValue("success"));
        assertEquals("080000", waiting.getString("errCode"));
        // The error answer is not read for an id, so the row is found by its outOrderNumber in
        // this year's table. It exists and still holds status 0.
        long orderId = orderDb().queryForObject("select id from order_pay_" + thisYear() + " where out_order_number = ?", Long.class,
                "WAIT-" + suffix);
        assertEquals(0, status(orderId));

        // An authCode of "12" gets a refusal, and the stored order ends at status 4.
        JSONObject failed = post("/order/create-pay", json("createOrderMode", 1, "merchantId", MERCHANT, "payType", 1, "payEntry", 1,
                "totalFee", 3, "transactionFee", 3, "authCode", "12", "outOrderNumber", "FAIL-" + suffix));
        assertFalse(failed.getBooleanValue("success"));
        long failedId = orderDb().queryForObject("select id from order_pay_" + thisYear() + " where out_order_number = ?", Long.class,
                "FAIL-" + suffix);
        assertEquals(4, status(failedId));
    }

    @Test
    public void anExistingUnpaidOrderIsPaidByItsNumber() {
        // Mode 2 only creates the order. Mode 1 with that orderNumber then pays it, and the equal
        // ids show that no second order was made.
        JSONObject pre = createOrder("createOrderMode", 2);
        JSONObject paid = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE, "orderNumber", pre.getString("orderNumber"));
        assertEquals(pre.getLongValue("orderId"), paid.getLongValue("orderId"));
        assertEquals(1, status(pre.getLongValue("orderId")));

        // A second payment of the now paid order, addressed by orderId this time, is refused.
        JSONObject again = post("/order/create-pay", json("createOrderMode", 1, "merchantId", MERCHANT, "payType", 1, "payEntry", 1,
                "totalFee", 10, "transactionFee", 10, "authCode", AUTH_CODE, "orderId", pre.getLongValue("orderId")));
        assertFalse(again.getBooleanValue("success"));
    }

    @Test
    public void c2bAnswersAPaymentUrlAndLeavesTheOrderUnpaid() {
        // payType 2 with a payerId gets a payment URL containing the order number, plus a prepayId
        // and a sign, while the order stays at status 0.
        JSONObject order = createOrder("createOrderMode", 1, "payType", 2, "payerId", "payer-1");
        assertTrue(order.getString("paymentUrl").contains(order.getString("orderNumber")));
        assertNotNull(order.getString("prepayId"));
        assertNotNull(order.getString("sign"));
        assertEquals(0, status(order.getLongValue("orderId")));
    }

    @Test
    public void mode2PreCreatesAnOrderNumber() {
        JSONObject order = createOrder("createOrderMode", 2, "body", "pre");
        // A pre-created order number is 24 characters long.
        assertEquals(24, order.getString("orderNumber").length());
        // orderRow gives the stored row keyed by column name (body, note, paid_in_amount).
        assertEquals("pre", orderRow(order.getLongValue("orderId")).get("body"));
    }

    @Test
    public void mode3PreCreatesATransactionAndOtherModesAndRepeatedNumbersAreRefused() throws Exception {
        // This number must be unused, because the last step expects a second order with it to be
        // refused.
        String outOrderNumber = "OUT-" + System.nanoTime();
        JSONObject order = createOrder("createOrderMode", 3, "payType", 2, "outOrderNumber", outOrderNumber);
        assertNotNull(order.getString("transactionNumber"));

        // Mode 4 is refused with its own fixed message, and an unknown mode such as 7 gets a
        // different one.
        assertEquals("记账功能开发中", post("/order/create-pay", json("createOrderMode", 4, "merchantId", MERCHANT)).getString("errMsg"));
        assertEquals("请确认创建订单模式", post("/order/create-pay", json("createOrderMode", 7, "merchantId", MERCHANT)).getString("errMsg"));
        // statistics-query learns of the order through the sync event
        eventually(() -> !post("/order/create-pay", json("createOrderMode", 2, "merchantId", MERCHANT, "totalFee", 1, "transactionFee", 1,
                "outOrderNumber", outOrderNumber)).getBooleanValue("success"));
    }

    @Test
    public void refreshTakesTheChannelsState() {
        // The order is paid, then set back to status 0 in the database, so only refresh-pay can
        // bring it back to 1.
        JSONObject order = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE);
        orderDb().update("update order_pay_" + thisYear() + " set status = 0 where id = ?", order.getLongValue("orderId"));
        JSONObject refreshed = ok("/order/refresh-pay", json("orderNumber", order.getString("orderNumber"), "merchantId", MERCHANT));
        assertEquals(1, refreshed.getIntValue("status"));
        assertEquals(1, status(order.getLongValue("orderId")));
        // The test never sent a payerId, so this value can only have come from the refresh.
        assertEquals("payer456789", refreshed.getString("payerId"));
    }

    @Test
    public void refundsPartlyThenFullyAndNeverAboveThePaidAmount() {
        JSONObject order = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE);
        long orderId = order.getLongValue("orderId");

        // With the defaults of createOrder the paid amount here is 10: 10.01 is refused, while 4
        // and then 6 add up to exactly 10.
        JSONObject tooMuch = post("/order/create-refund", json("orderId", orderId, "merchantId", MERCHANT, "refundFee", 10.01));
        assertEquals("退款总金额不可大于交易金额", tooMuch.getString("errMsg"));

        JSONObject refund = ok("/order/create-refund", json("orderId", orderId, "merchantId", MERCHANT, "refundFee", 4));
        assertEquals(1, refund.getIntValue("refundStatus"));
        // After 4 of 10, the order is at status 5 (PARTIAL_REFUNDED by code).
        assertEquals(5, status(orderId));
        // The second refund is addressed by orderNumber instead of orderId. It brings the total to
        // 10 and the order to status 3.
        ok("/order/create-refund", json("orderNumber", order.getString("orderNumber"), "merchantId", MERCHANT, "refundFee", 6));
        assertEquals(3, status(orderId));

        JSONObject refreshed = ok("/order/refresh-refund", json("refundNumber", refund.getString("refundNumber"), "merchantId", MERCHANT));
        assertEquals(refund.getLongValue("refundId"), refreshed.getLongValue("refundId"));
        assertEquals(1, refreshed.getIntValue("refundStatus"));
        // BigDecimal.equals checks scale, so the summed refunds must come back as 10.00 with two
        // decimals.
        assertEquals(new BigDecimal("10.00"), ok("/order/refresh-pay", json("orderId", orderId, "merchantId", MERCHANT)).getBigDecimal("refundAmount"));
    }

    @Test
    public void searchAnswersTheStoredOrderAndAnErrorForAnUnknownOne() {
        JSONObject order = createOrder("createOrderMode", 2, "note", "n1");
        JSONObject found = ok("/order/search", json("orderId", order.getLongValue("orderId"), "merchantId", MERCHANT));
        assertEquals(order.getString("orderNumber"), found.getString("orderNumber"));
        assertEquals("n1", found.getString("note"));

        // Three refusals: the right id under another merchant, an id of 1 that is not this order,
        // and a request with no merchantId.
        assertFalse(post("/order/search", json("orderId", order.getLongValue("orderId"), "merchantId", MERCHANT + 1)).getBooleanValue("success"));
        assertFalse(post("/order/search", json("orderId", 1, "merchantId", MERCHANT)).getBooleanValue("success"));
        assertFalse(post("/order/search", json("orderId", order.getLongValue("orderId"))).getBooleanValue("success"));
    }

    @Test
    public void callbackMarksAWaitingOrderPaidButNotARefundedOne() throws Exception {
        JSONObject order = createOrder("createOrderMode", 1, "payType", 2);
        // The notice reports a successful trade of 10 for an order still waiting on payType 2.
        JSONObject notice = json("merchantId", MERCHANT, "orderNumber", order.getString("orderNumber"), "tradeState", "SUCCESS", "paidInAmount", 10);
        post("/order/callback", notice);
        assertEquals(1, status(order.getLongValue("orderId")));
        // The success event is published as well; TestSubscriber counts its deliveries by order
        // number.
        eventually(() -> TestSubscriber.SUCCESS.containsKey(order.getString("orderNumber")));

        // Status 3 is the fully refunded state reached in the refund test. The same notice sent
        // again must leave it there.
        orderDb().update("update order_pay_" + thisYear() + " set status = 3 where id = ?", order.getLongValue("orderId"));
        post("/order/callback", notice);
        assertEquals(3, status(order.getLongValue("orderId")));
    }

    @Test
    public void billCorrectsAnOrderAndRecordsBothVersions() throws Exception {
        JSONObject order = createOrder("createOrderMode", 2);
        // A bill line with tradeState SUCCESS moves a mode-2 order from 0 to 1.
        post("/order/bill", json("merchantId", MERCHANT, "orderNumber", order.getString("orderNumber"), "tradeState", "SUCCESS",
                "endTime", "2026-01-02 03:04:05"));
        assertEquals(1, status(order.getLongValue("orderId")));
        eventually(() -> TestSubscriber.SUCCESS.containsKey(order.getString("orderNumber")));
        // auto_order_checking in the other database keeps the order JSON as it was before the
        // bill, so its status is still 0.
        String before = defaultDb().queryForObject("select pay_order_json from auto_order_checking where order_id = ?", String.class,
                order.getLongValue("orderId"));
        assertEquals(0, JSON.parseObject(before).getIntValue("status"));
    }

    @Test
    public void editNoteSetsTheNote() {
        JSONObject order = createOrder("createOrderMode", 2);
        // The edited note is read back from the stored row, not from the answer.
        ok("/order/edit-note", json("orderId", order.getLongValue("orderId"), "merchantId", MERCHANT, "note", "changed"));
        assertEquals("changed", orderRow(order.getLongValue("orderId")).get("note"));
    }

    @Test
    public void posOrdersAreCreatedAndUpdatedByTheTerminal() {
        // A POS order created in mode 2 with an amount of 7.
        JSONObject order = ok("/order/create-pos-order", json("createOrderMode", 2, "merchantId", MERCHANT, "totalFee", 7, "transactionFee", 7));
        long orderId = order.getLongValue("orderId");
        // The terminal reports the payment: status becomes 1, and paid_in_amount is stored as
        // 7.00, compared here with scale.
        ok("/order/update-pos-order", json("orderId", orderId, "merchantId", MERCHANT, "tradeState", "SUCCESS", "paidInAmount", 7,
                "payTime", "2026-03-04 05:06:07"));
        assertEquals(1, status(orderId));
        assertEquals(new BigDecimal("7.00"), orderRow(orderId).get("paid_in_amount"));

        // Reporting NOTPAY after the order is paid is refused, and status stays 1.
        JSONObject back = post("/order/update-pos-order", json("orderId", orderId, "merchantId", MERCHANT, "tradeState", "NOTPAY"));
        assertFalse(back.getBooleanValue("success"));
        assertEquals(1, status(orderId));
    }

    @Test
    public void apiDocsListTheOrderOperations() {
        // The generated API description must list the order operations under its paths.
        JSONObject paths = JSON.parseObject(rest.getForObject("/v2/api-docs", String.class)).getJSONObject("paths");
        assertTrue(paths.containsKey("/order/create-pay"));
        assertTrue(paths.containsKey("/order/update-pos-order"));
    }

    @Test
    public void theCallersRequestNumberReachesTheAccessLogAndTheRemoteCalls() {
        // Events of the ACCESS logger are collected in memory. The appender is detached right
        // after the call, so later tests do not add to this list.
        ListAppender<ILoggingEvent> accessLog = new ListAppender<>();
        accessLog.start();
        ((Logger) LoggerFactory.getLogger("ACCESS")).addAppender(accessLog);
        HttpHeaders headers = new HttpHeaders();
        // The caller's request number, unique per run.
        headers.set("request-no", "REQ-" + System.nanoTime());
        JSONObject order = createOrder("createOrderMode", 2);
        post("/order/search", json("orderId", order.getLongValue("orderId"), "merchantId", MERCHANT), headers);
        ((Logger) LoggerFactory.getLogger("ACCESS")).detachAppender(accessLog);
        // Every collected event is checked, including those of createOrder, which sent no header.
        // Each must carry a non-blank requestNO, and one of them must carry the caller's number.
        List<String> numbers = accessLog.list.stream().map(event -> event.getMDCPropertyMap().get("requestNO")).collect(Collectors.toList());
        assertTrue(numbers.contains(headers.getFirst("request-no")));
        assertTrue(numbers.stream().allMatch(StringUtils::isNotBlank));

        // The interceptor runs with a servlet request bound and requestNO in the MDC. Both are
        // cleared again before the assertion, so later code on this thread does not inherit them.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        MDC.put("requestNO", "REQ-FEIGN");
        RequestTemplate feignRequest = new RequestTemplate();
        headerInterceptor.apply(feignRequest);
        MDC.clear();
        RequestContextHolder.resetRequestAttributes();
        // The header values are copied into a list so they can be compared with a one-element
        // list.
        assertEquals(Collections.singletonList("REQ-FEIGN"), new ArrayList<>(feignRequest.headers().get("request-no")));
    }

}
