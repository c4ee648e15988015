/*
 * The one request body that micropay, unifiedPay and preTransaction all take.
 */
package com.brivitra.paytransaction.pay.mvc.service.command;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: a payment asked of the channel.
 */
@Data
public class PayTransactionCommand implements Serializable {

    private Byte payType;

    private Byte payEntry;

    private String businessDesc;

    private Long merchantId;

    private String body;

    private String authCode;

    private String orderNumber;

    private BigDecimal transactionFee;

    private String spbillCreateIp;

    private String payerId;

    private String subOpenId;

    private String subAppid;

    private String goodsTag;

    private String detail;

    private String attach;

}
