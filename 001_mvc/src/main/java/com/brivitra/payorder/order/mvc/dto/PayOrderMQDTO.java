/*
 * Broker payload that mirrors a stored pay order. Times are Date rather than preformatted strings,
 * so the message serializer decides their wire form. The wait-consumer test builds one with only
 * orderId, orderNumber and merchantId filled and hands it straight to the consumer.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Pay order event body, sent on ORDER_TOPIC with the pay tags.
 */
@Data
public class PayOrderMQDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * orderId and orderNumber each name the same order; the tests fill both.
     */
    private Long orderId;

    private Long merchantId;

    private Long storeId;

    private Long merchantUserId;

    private Long storeUserId;

    private Long qrcodeId;

    private Byte payType;

    private Byte payEntry;

    private Byte payTerminal;

    /**
     * Named orderAmount here, whereas OrderPay calls the stored total amount.
     */
    private BigDecimal orderAmount;

    private BigDecimal transactionAmount;

    private BigDecimal discountAmount;

    private BigDecimal realPayAmount;

    private BigDecimal paidInAmount;

    private String body;

    private String detail;

    private String note;

    private String attach;

    private Integer payChannelId;

    private String orderNumber;

    private String outOrderNumber;

    private String appid;

    private Byte status;

    private Date payTime;

    private Date createTime;

    private Date updateTime;
}
