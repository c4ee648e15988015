package com.brivitra.statisticsquery.web.controller.condition;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the statistics-query service's client library: finds an order by the merchant's own
 * order number.
 */
@Data
public class SearchOrderInfoCondition implements Serializable {

    private Long merchantId;

    private String outOrderNumber;
}
