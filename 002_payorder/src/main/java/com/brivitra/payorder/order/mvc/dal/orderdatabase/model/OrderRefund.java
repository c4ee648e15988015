/*
 * A Lombok row bean for one refund, with its table name held by TableRoute. orderId ties the
 * refund to its pay order and is the key OrderRefundExample filters on. RefundOrderMQDTO carries
 * the same fields without id.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.model;

import com.brivitra.payorder.route.mvc.dal.orderdatabase.model.TableRoute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A refund of a pay order, routed to its physical table (order_refund + suffix).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrderRefund extends TableRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves the table name unset; the one-argument constructor sets it.
     */
    public OrderRefund() {
    }

    public OrderRefund(String tableName) {
        super(tableName);
    }

    private Long id;

    private Long orderId;

    private Long merchantId;

    private Long merchantUserId;

    private Byte payEntry;

    private String refundOrderNumber;

    private String outRefundNumber;

    private String appid;

    private Byte status;

    private BigDecimal refundAmount;

    private BigDecimal refundDiscount;

    private BigDecimal refundPaidInAmount;

    private BigDecimal refundRealPayAmount;

    private Date refundTime;

    private Date createTime;

    private Date updateTime;
}
