/*
 * Query criteria for one physical pay order table. The table name goes to TableRoute, and the
 * filter is one Criteria holding an order number.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.model;

import com.brivitra.payorder.route.mvc.dal.orderdatabase.model.TableRoute;

/**
 * Query criteria of one physical pay order table.
 */
public class OrderPayExample extends TableRoute {

    private Criteria criteria;

    public OrderPayExample(String tableName) {
        super(tableName);
    }

    /**
     * Replaces any earlier Criteria, so a filter set before a second call is dropped; getCriteria
     * returns null until this has been called once.
     */
    public Criteria createCriteria() {
        criteria = new Criteria();
        return criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public static class Criteria {

        private String orderNumber;

        /**
         * Overwrites rather than combines, so a second call leaves only the last number as the
         * filter.
         */
        public Criteria andOrderNumberEqualTo(String value) {
            this.orderNumber = value;
            return this;
        }

        public String getOrderNumber() {
            return orderNumber;
        }
    }
}
