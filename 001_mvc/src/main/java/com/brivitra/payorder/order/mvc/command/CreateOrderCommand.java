/*
 * A Lombok data bean for one create-order request: Lombok generates getters, setters, equals,
 * hashCode and toString for each field. Only createOrderMode and merchantId carry constraints.
 */
package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Creates an order; createOrderMode 1 pays it, 2 pre-creates it, 3 also pre-creates a transaction.
 */
@Data
public class CreateOrderCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    private Integer createOrderMode;

    @NotNull
    private Long merchantId;

    private Long storeId;

    private Long merchantUserId;

    private Long storeUserId;

    private Long qrcodeId;

    private Long orderId;

    private String orderNumber;

    private String outOrderNumber;

    private Byte payType;

    private Byte payEntry;

    private Byte payTerminal;

    /**
     * The tests' default command sets totalFee and transactionFee to the same value, 10.
     */
    private BigDecimal totalFee;

    private BigDecimal transactionFee;

    private String authCode;

    private String spbillCreateIp;

    private String payerId;

    private String subOpenId;

    private String subAppid;

    private String goodsTag;

    private String body;

    private String detail;

    private String attach;

    private String note;

    private String appid;
}
