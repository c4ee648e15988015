/*
 * Feign client to the statistics-query service, inheriting every request method from its
 * controller interface.
 */
package com.brivitra.payorder.route.mvc.sal;

import org.springframework.cloud.netflix.feign.FeignClient;

@FeignClient("statistics-query")
public interface SearchOrderInterface extends com.brivitra.statisticsquery.web.controller.SearchOrderInterface{
}
