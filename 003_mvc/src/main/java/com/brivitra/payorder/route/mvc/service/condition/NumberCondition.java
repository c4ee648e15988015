package com.brivitra.payorder.route.mvc.service.condition;

import java.io.Serializable;

import lombok.Data;

/**
 * Finds the table of a logical table by one of the numbers of an order, refund or transaction.
 */
@Data
public class NumberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;

    private Long merchantId;

    private String orderNumber;

    private String outOrderNumber;

    private String refundOrderNumber;

    private String transactionNumber;
}
