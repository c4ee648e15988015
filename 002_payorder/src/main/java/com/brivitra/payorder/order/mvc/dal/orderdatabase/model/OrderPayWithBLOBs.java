/*
 * Adds the detail and attach text columns to OrderPay. Both constructors pass the table name on
 * through OrderPay to TableRoute, unchanged.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.model;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Adds the two text columns to the pay order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrderPayWithBLOBs extends OrderPay implements Serializable {

    private static final long serialVersionUID = 1L;

    public OrderPayWithBLOBs() {
    }

    public OrderPayWithBLOBs(String tableName) {
        super(tableName);
    }

    private String detail;

    private String attach;
}
