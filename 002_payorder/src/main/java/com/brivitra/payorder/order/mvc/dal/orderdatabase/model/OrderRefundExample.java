/*
 * Query criteria for one physical refund table: one Criteria that can hold a refund order number,
 * an order id, or both.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.model;

import com.brivitra.payorder.route.mvc.dal.orderdatabase.model.TableRoute;

/**
 * Query criteria of one physical refund table.
 */
public class OrderRefundExample extends TableRoute {

    private Criteria criteria;

    public OrderRefundExample(String tableName) {
        super(tableName);
    }

    /**
     * Each call discards the previous Criteria and its filters; getCriteria returns null until
     * this has been called.
     */
    public Criteria createCriteria() {
        criteria = new Criteria();
        return criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * The two filters are independent fields; chaining both sets both, and one left unset stays
     * null.
     */
    public static class Criteria {

        private String refundOrderNumber;

        private Long orderId;

        /**
         * A repeated call overwrites the earlier number instead of adding an alternative.
         */
        public Criteria andRefundOrderNumberEqualTo(String value) {
            this.refundOrderNumber = value;
            return this;
        }

        /**
         * Selects the refunds of one pay order by its id; a later call replaces the earlier id.
         */
        public Criteria andOrderIdEqualTo(Long value) {
            this.orderId = value;
            return this;
        }

        public String getRefundOrderNumber() {
            return refundOrderNumber;
        }

        public Long getOrderId() {
            return orderId;
        }
    }
}
