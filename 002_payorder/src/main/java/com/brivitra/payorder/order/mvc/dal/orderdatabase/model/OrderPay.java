/*
 * A Lombok row bean for one pay order. The table name passed to the constructor is held by
 * TableRoute, so one bean type can address any physical pay order table. OrderPayWithBLOBs extends
 * it with the two text columns.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.model;

import com.brivitra.payorder.route.mvc.dal.orderdatabase.model.TableRoute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A pay order, routed to its physical table (order_pay + suffix).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrderPay extends TableRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No table name is set, so the caller has to give TableRoute one before the bean addresses a
     * physical table.
     */
    public OrderPay() {
    }

    /**
     * Passes the physical table name up to TableRoute.
     */
    public OrderPay(String tableName) {
        super(tableName);
    }

    private Long id;

    private Long merchantId;

    private Long storeId;

    private Long merchantUserId;

    private Long storeUserId;

    private Long qrcodeId;

    private Byte payType;

    private Byte payEntry;

    private Byte payTerminal;

    private String orderNumber;

    private String outOrderNumber;

    private String appid;

    private Byte status;

    private BigDecimal amount;

    private BigDecimal transactionAmount;

    private BigDecimal discount;

    private BigDecimal realPayAmount;

    private BigDecimal paidInAmount;

    private String body;

    private String note;

    private Date payTime;

    private Date createTime;

    private Date updateTime;
}
