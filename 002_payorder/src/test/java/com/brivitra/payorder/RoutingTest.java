/*
 * Calls OrderRouteService directly to see how a logical table name, always order_pay here, is
 * mapped to a yearly physical table, given as an AutoRuleRecord whose tableSuffix is "_" plus the
 * year. The byId, byDate and byNumber helpers fill in the matching condition object and return the
 * route, or null when none matches. The number route is checked both with its Redis key removed,
 * so it must fall back to the search, and with a cache entry set by OrderCacheUtils. The last test
 * stores a refund by plain SQL in next year's table and reads the result through the HTTP refresh.
 */
package com.brivitra.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.service.OrderRouteService;
import com.brivitra.payorder.route.mvc.service.cache.OrderCacheUtils;
import com.brivitra.payorder.route.mvc.service.condition.DateCondition;
import com.brivitra.payorder.route.mvc.service.condition.NumberCondition;
import com.brivitra.payorder.route.mvc.service.condition.TableIdCondition;

import java.math.BigDecimal;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Table routing: by id, by date, by number through statistics-query or the Redis cache, and the
 * refund walk across the yearly tables.
 */
public class RoutingTest extends ContextTest {

    @Autowired
    private OrderRouteService orderRouteService;

    @Autowired
    private OrderCacheUtils orderCacheUtils;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    public void aTableIsFoundByIdAndByDate() {
        // An id inside the _2027 id range routes there, while 42 lies in no range and gives null.
        assertEquals("_2027", byId(202700000042L).getTableSuffix());
        assertNull(byId(42L));
        // The year boundary: midnight of 1 January belongs to the new table and one second earlier
        // to the old one, since startTime is inclusive and endTime exclusive. 1999 has no table at
        // all.
        assertEquals("_2027", byDate("2027-01-01 00:00:00").getTableSuffix());
        assertEquals("_2026", byDate("2026-12-31 23:59:59").getTableSuffix());
        assertNull(byDate("1999-06-01 00:00:00"));
    }

    @Test
    public void aNumberIsRoutedByTheCacheAndElseBySearch() throws Exception {
        JSONObject order = createOrder("createOrderMode", 2);
        // The cached route is removed, so the number can only be found once statistics-query has
        // received the order, which is why eventually is used.
        redis.delete(redis.keys("CACHE:ORDERNUMBER:" + MERCHANT + ":" + order.getString("orderNumber")));
        eventually(() -> byNumber(order.getString("orderNumber")) != null);
        assertEquals("_" + thisYear(), byNumber(order.getString("orderNumber")).getTableSuffix());

        String unknown = "NUM-" + System.nanoTime();
        assertNull(byNumber(unknown));
        // A number that is unknown to the search is cached with a date two years ahead. The route
        // then follows that date, which shows that the cache entry alone decides the table.
        orderCacheUtils.setWithOrderNumber(MERCHANT, unknown, DateUtils.addYears(new java.util.Date(), 2));
        assertEquals("_" + (Integer.parseInt(thisYear()) + 2), byNumber(unknown).getTableSuffix());
    }

    @Test
    public void refundsInALaterYearsTableCountForTheOrder() {
        JSONObject order = createOrder("createOrderMode", 1, "payType", 1, "authCode", AUTH_CODE);
        int nextYear = Integer.parseInt(thisYear()) + 1;
        // The refund row is dated next year and placed in next year's refund table, so refresh-pay
        // only counts it if it looks past the order's own year.
        orderDb().update("insert into order_refund_" + nextYear + " (order_id, merchant_id, refund_order_number, status, refund_amount,"
                + " create_time) values (?, ?, ?, 1, 2.00, ?)", order.getLongValue("orderId"), MERCHANT, "HAND-" + System.nanoTime(),
                nextYear + "-02-01 00:00:00");
        JSONObject refreshed = ok("/order/refresh-pay", json("orderId", order.getLongValue("orderId"), "merchantId", MERCHANT));
        assertEquals(new BigDecimal("2.00"), refreshed.getBigDecimal("refundAmount"));
        // 2.00 refunded of the 10 paid gives refundAmount 2.00 and status 5.
        assertEquals(5, refreshed.getIntValue("status"));
    }

    private AutoRuleRecord byId(long id) {
        TableIdCondition condition = new TableIdCondition();
        condition.setTableName("order_pay");
        condition.setTableId(id);
        return orderRouteService.getTableByIdAndTableName(condition);
    }

    private AutoRuleRecord byDate(String date) {
        DateCondition condition = new DateCondition();
        condition.setTableName("order_pay");
        condition.setDate(date);
        return orderRouteService.getTableByDateAndTableName(condition);
    }

    private AutoRuleRecord byNumber(String orderNumber) {
        NumberCondition condition = new NumberCondition();
        condition.setTableName("order_pay");
        condition.setMerchantId(MERCHANT);
        condition.setOrderNumber(orderNumber);
        return orderRouteService.getTableByOrderNumber(condition);
    }
}
