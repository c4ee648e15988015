package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A C2B order waiting for the payer to scan and pay.
 */
@Data
public class UnifiedOrder extends CreateOrderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nonceStr;

    private String sign;

    private String signType;

    private String prepayId;

    private String timestamp;

    private String tradeNumber;

    private String paymentUrl;

    private String resultJsonParam;
}
