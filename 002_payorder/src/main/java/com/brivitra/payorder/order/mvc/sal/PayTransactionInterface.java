/*
 * Feign client that exposes the operations of PayTransactionService as remote calls to the service
 * registered as pay-transaction.
 */
package com.brivitra.payorder.order.mvc.sal;

import com.brivitra.paytransaction.pay.mvc.service.PayTransactionService;

import org.springframework.cloud.netflix.feign.FeignClient;

@FeignClient(value = "pay-transaction")
public interface PayTransactionInterface extends PayTransactionService {

}
