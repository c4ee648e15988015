/*
 * The fields here match the columns of OrderPayWithBLOBs by name and type, one for one, including
 * detail and attach. A copier that matches by name can fill every field, and no table name is
 * carried.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * A stored order, as search answers it.
 */
@Data
public class SearchOrderInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The stored row's id, which the other answers expose as orderId.
     */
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

    private String detail;

    private String attach;

    private String note;

    private Date payTime;

    private Date createTime;

    private Date updateTime;
}
