package com.brivitra.statisticsquery.web.controller.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Stand-in for the statistics-query service's client library: an indexed order.
 */
@Data
public class OrderInfoDTO implements Serializable {

    private Long merchantId;

    private String orderNumber;

    private String outOrderNumber;

    private Date createTime;
}
