package com.brivitra.statisticsquery.web.controller;

import com.brivitra.commons.response.CamelResponse;
import com.brivitra.statisticsquery.web.controller.condition.SearchOrderInfoCondition;
import com.brivitra.statisticsquery.web.controller.dto.OrderInfoDTO;
import com.brivitra.statisticsquery.web.controller.dto.RefundOrderInfoDTO;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Stand-in for the statistics-query service's order search contract. A number it has not indexed
 * answers success with no data.
 */
public interface SearchOrderInterface {

    @RequestMapping(value = "/search/order-info", method = RequestMethod.POST)
    CamelResponse<OrderInfoDTO> searchOrderInfo(@RequestBody SearchOrderInfoCondition condition);

    @RequestMapping(value = "/search/refund-order-info", method = RequestMethod.POST)
    CamelResponse<RefundOrderInfoDTO> searchRefundOrderInfo(@RequestParam("merchantId") Long merchantId,
                                                            @RequestParam("outRefundNumber") String outRefundNumber);
}
