package com.brivitra.paytransaction.pay.mvc.service.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the pay-transaction service's client library: the answer of a C2B payment.
 */
@Data
public class UnifiedOrderTransaction extends PayTransactionDTO implements Serializable {

    private String appid;

    private String nonceStr;

    private String sign;

    private String signType;

    private String prepayId;

    private String timestamp;

    private String tradeNumber;

    private String paymentUrl;

    private String resultJsonParam;

}
