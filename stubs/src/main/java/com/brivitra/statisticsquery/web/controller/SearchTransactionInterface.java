package com.brivitra.statisticsquery.web.controller;

import com.brivitra.commons.response.CamelResponse;
import com.brivitra.statisticsquery.web.controller.dto.transaction.TransactionInfoDTO;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Stand-in for the statistics-query service's transaction search contract: finds when an order,
 * refund or pre-transaction was created. A number it has not indexed answers success with no data.
 */
public interface SearchTransactionInterface {

    @RequestMapping(value = "/search/transaction-info", method = RequestMethod.POST)
    CamelResponse<TransactionInfoDTO> searchTransactionInfo(@RequestParam("transactionNumber") String transactionNumber);

    @RequestMapping(value = "/search/pay-transaction-info", method = RequestMethod.POST)
    CamelResponse<TransactionInfoDTO> searchPayTransactionInfo(@RequestParam("merchantId") Long merchantId,
                                                               @RequestParam("orderNumber") String orderNumber);

    @RequestMapping(value = "/search/refund-transaction-info", method = RequestMethod.POST)
    CamelResponse<TransactionInfoDTO> searchRefundTransactionInfo(@RequestParam("merchantId") Long merchantId,
                                                                  @RequestParam("refundOrderNumber") String refundOrderNumber);
}
