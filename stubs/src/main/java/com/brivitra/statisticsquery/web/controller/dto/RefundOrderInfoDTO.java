package com.brivitra.statisticsquery.web.controller.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Stand-in for the statistics-query service's client library: an indexed refund.
 */
@Data
public class RefundOrderInfoDTO implements Serializable {

    private Long merchantId;

    private String refundOrderNumber;

    private String outRefundNumber;

    private Date createTime;
}
