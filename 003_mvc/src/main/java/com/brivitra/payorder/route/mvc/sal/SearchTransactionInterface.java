/*
 * Feign client to statistics-query for transaction searches, taking all endpoints from the
 * controller interface it extends.
 */
package com.brivitra.payorder.route.mvc.sal;

import org.springframework.cloud.netflix.feign.FeignClient;

@FeignClient("statistics-query")
public interface SearchTransactionInterface extends com.brivitra.statisticsquery.web.controller.SearchTransactionInterface{
}
