/*
 * Shared base for the integration tests, booted once on a random port. Tests post JSON commands
 * with fastjson and check the answers. Orders come from createOrder with default fields, rows are
 * read back through orderRow and status, and results that arrive via the broker are awaited with
 * eventually. Every helper-built command uses the same merchant, so all test orders belong to it.
 */
package com.brivitra.payorder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.payorder.base.main.PayOrderApplication;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The service as PayOrderApplication joins it, on the real MariaDB, Redis and RocketMQ, with the
 * stand-in app of stubs/standin; every test class shares this one context.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = PayOrderApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ContextTest {

    /**
     * The merchantId that createOrder and waitEvent put into every command and event they build.
     */
    protected static final long MERCHANT = 9001L;

    /** an auth code the channel takes; amounts above 1000 wait for the payer's password */
    protected static final String AUTH_CODE = "134567890123456789";

    @Autowired
    protected TestRestTemplate rest;

    @Resource(name = "orderDataSource")
    private DataSource orderDataSource;

    @Resource(name = "dataSource")
    private DataSource dataSource;

    /**
     * Each call wraps the shared pool in a new JdbcTemplate; the pool itself is not recreated.
     */
    protected JdbcTemplate orderDb() {
        return new JdbcTemplate(orderDataSource);
    }

    protected JdbcTemplate defaultDb() {
        return new JdbcTemplate(dataSource);
    }

    protected JSONObject post(String path, Object body) {
        return post(path, body, new HttpHeaders());
    }

    protected JSONObject post(String path, Object body, HttpHeaders headers) {
        // Changes the caller's headers object in place, so HttpHeaders passed in come back with
        // the JSON content type set.
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is serialized by fastjson first and the answer is read as a raw string, so
        // fastjson handles both directions.
        String answer = rest.postForObject(path, new HttpEntity<>(JSON.toJSONString(body), headers), String.class);
        return JSON.parseObject(answer);
    }

    /** the data of a successful answer */
    protected JSONObject ok(String path, Object body) {
        JSONObject answer = post(path, body);
        // getBooleanValue reads a missing or null flag as false, so an answer without success also
        // fails here, with the whole answer in the message.
        if (!answer.getBooleanValue("success")) {
            throw new AssertionError(path + " failed: " + answer);
        }
        return answer.getJSONObject("data");
    }

    protected static JSONObject json(Object... keysAndValues) {
        // An ordered object, so keys keep the order they were given in.
        JSONObject json = new JSONObject(true);
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    protected JSONObject createOrder(Object... fields) {
        // Defaults go in first and the caller's fields are put over them. For example,
        // createOrder("createOrderMode", 1, "totalFee", 20) posts totalFee 20 with transactionFee
        // still 10. createOrderMode has no default.
        JSONObject command = json("merchantId", MERCHANT, "payEntry", 1, "totalFee", 10, "transactionFee", 10);
        command.putAll(json(fields));
        return ok("/order/create-pay", command);
    }

    protected Map<String, Object> orderRow(long orderId) {
        // The table suffix is the first four digits of the decimal id, so id 123456789 reads
        // order_pay_1234. An id under four digits throws StringIndexOutOfBoundsException, and a
        // missing row throws EmptyResultDataAccessException.
        return orderDb().queryForMap("select * from order_pay_" + String.valueOf(orderId).substring(0, 4) + " where id = ?", orderId);
    }

    protected int status(long orderId) {
        // Cast through Number so the read works whatever numeric type the driver returns for the
        // column.
        return ((Number) orderRow(orderId).get("status")).intValue();
    }

    protected static String thisYear() {
        // The current year in the default time zone; the tests append it to order_pay_ to find
        // rows created during the run.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** waits up to a minute for something that happens through the broker */
    protected static void eventually(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so a result that is already true returns at
        // once; the deadline is 60000 ms from the first call.
        long end = System.currentTimeMillis() + 60000;
        // An exception from the condition ends the wait at once instead of being retried; for
        // example, status on a row not yet written throws.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within a minute");
            }
            // Polls every 300 ms, so the condition runs at most about 200 times before giving up.
            Thread.sleep(300);
        }
    }
}
