/*
 * Tests the jobs that cross the broker or call the wait consumer directly. Each test creates its
 * own orders, and outside order numbers built from System.nanoTime keep rows from repeated runs
 * apart. Results that go through the broker are polled with eventually; direct consumer calls are
 * checked at once.
 */
package com.brivitra.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.event.OrderWaitEventConsumer;
import com.brivitra.payorder.order.mvc.event.config.GroupOrderWaitConfig;
import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;

import org.apache.rocketmq.client.producer.selector.SelectMessageQueueByHash;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.client.RestTemplate;

/**
 * The jobs that run through the RocketMQ broker.
 */
public class MessagingTest extends ContextTest {

    /**
     * The consumer bean the application context wires, called here without going through the
     * broker.
     */
    @Autowired
    private OrderWaitEventConsumer orderWaitEventConsumer;

    @Autowired
    private GroupOrderWaitConfig groupOrderWaitConfig;

    /**
     * Name server of the broker, used to build the test producer that sends a bill line.
     */
    @Value("${spring.rocketMQ.namesrvAddr}")
    private String nameSrvAddr;

    /** the stand-in app, which is also the payer's side of the channel */
    @Value("${pay-transaction.ribbon.listOfServers}")
    private String payTransaction;

    @Test
    public void anOrderStillWaitingIsReversedOrClosedOnceItIsOldEnough() {
        // Checks the consumer group the running application is bound to.
        assertEquals("ORDER_EVENT_GROUP_WAIT", groupOrderWaitConfig.getGroupName());
        String outOrderNumber = "WAIT-" + System.nanoTime();
        // 1500 is above the 1000 amount at which the auth code waits for a password, so create-pay
        // is expected not to succeed, and the order stays waiting.
        assertFalse(post("/order/create-pay", json("createOrderMode", 1, "merchantId", MERCHANT, "payType", 1, "payEntry", 1,
                "totalFee", 1500, "transactionFee", 1500, "authCode", AUTH_CODE, "outOrderNumber", outOrderNumber)).getBooleanValue("success"));
        // The failed answer carries no order id, so it is found by its outside number in this
        // year's table; max(id) picks the newest if several match.
        long b2c = orderDb().queryForObject("select max(id) from order_pay_" + thisYear() + " where out_order_number = ?", Long.class, outOrderNumber);
        JSONObject c2b = createOrder("createOrderMode", 1, "payType", 2);
        JSONObject young = createOrder("createOrderMode", 1, "payType", 2);
        // Backdates two of the three orders by three minutes, so the test expects three minutes to
        // count as old enough and a fresh order not to.
        orderDb().update("update order_pay_" + thisYear() + " set create_time = now() - interval 3 minute where id in (?, ?)",
                b2c, c2b.getLongValue("orderId"));

        // Direct calls run synchronously, so the statuses can be asserted right after them.
        orderWaitEventConsumer.excute(waitEvent(b2c, (String) orderRow(b2c).get("order_number")));
        orderWaitEventConsumer.excute(waitEvent(c2b.getLongValue("orderId"), c2b.getString("orderNumber")));
        orderWaitEventConsumer.excute(waitEvent(young.getLongValue("orderId"), young.getString("orderNumber")));
        // Expects status 2 for the waiting B2C order, 6 for the old C2B order and 0, unchanged,
        // for the young one.
        assertEquals(2, status(b2c));
        assertEquals(6, status(c2b.getLongValue("orderId")));
        assertEquals(0, status(young.getLongValue("orderId")));
    }

    @Test
    public void thePayersPaymentNoticeReachesTheOrderThroughTheBroker() throws Exception {
        JSONObject order = createOrder("createOrderMode", 1, "payType", 2);
        // Pays as the payer through the other service's /payer/pay. Its answer data is expected to
        // read SUCCESS before the order is polled for status 1.
        JSONObject paid = JSONObject.parseObject(new RestTemplate().postForObject(
                "http://" + payTransaction + "/payer/pay?orderNumber=" + order.getString("orderNumber"), null, String.class));
        assertEquals("SUCCESS", paid.getString("data"));
        eventually(() -> status(order.getLongValue("orderId")) == 1);
    }

    @Test
    public void aBillLineReachesTheOrderThroughTheBroker() throws Exception {
        JSONObject order = createOrder("createOrderMode", 2);
        // A bill line with only merchant, order number and trade state CLOSED set; the order is
        // pre-created in mode 2, so nothing else has touched it.
        TransactionBillDTO bill = new TransactionBillDTO();
        bill.setMerchantId(MERCHANT);
        bill.setOrderNumber(order.getString("orderNumber"));
        bill.setTradeState("CLOSED");
        // SelectMessageQueueByHash with the order number as its argument puts every message of one
        // order on the same queue, so their order is kept.
        new DefaultRocketFactory().createProducer("TEST_TRANSACTION_GROUP", nameSrvAddr, TransactionConstants.TOPIC,
                TransactionConstants.TAGS_BILL).send(bill, new SelectMessageQueueByHash(), bill.getOrderNumber());
        // The bill is expected to change both databases: status 6 in the order table and one
        // auto_order_checking row in the default database.
        eventually(() -> status(order.getLongValue("orderId")) == 6);
        eventually(() -> defaultDb().queryForObject("select count(*) from auto_order_checking where order_id = ?", Integer.class,
                order.getLongValue("orderId")) == 1);
    }

    @Test
    public void orderEventsReachOtherServicesAndARefusedOneComesAgain() throws Exception {
        // An amount of 10 is under the password threshold, so this order is paid at once, and the
        // test expects a success event keyed by its order number.
        JSONObject paid = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE);
        eventually(() -> TestSubscriber.SUCCESS.containsKey(paid.getString("orderNumber")));

        String outOrderNumber = "FAIL-" + System.nanoTime();
        // The answer is ignored; the bad auth code is only there to produce a failed order.
        post("/order/create-pay", json("createOrderMode", 1, "merchantId", MERCHANT, "payType", 1, "payEntry", 1,
                "totalFee", 1, "transactionFee", 1, "authCode", "bad", "outOrderNumber", outOrderNumber));
        // queryForObject needs exactly one row, which the nanoTime-based outside number gives.
        String failed = orderDb().queryForObject("select order_number from order_pay_" + thisYear() + " where out_order_number = ?",
                String.class, outOrderNumber);
        // A count of at least 2 means the subscriber received this order's failure event a second
        // time.
        eventually(() -> TestSubscriber.FAILED.getOrDefault(failed, 0) >= 2);
    }

    /**
     * Fills only id, number and merchant; every other field stays null, so the test relies on the
     * consumer working from these three.
     */
    private static PayOrderMQDTO waitEvent(long orderId, String orderNumber) {
        PayOrderMQDTO event = new PayOrderMQDTO();
        event.setOrderId(orderId);
        event.setOrderNumber(orderNumber);
        event.setMerchantId(MERCHANT);
        return event;
    }
}
