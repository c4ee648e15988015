/*
 * Starts the pay-order service as a Spring Cloud application, with component scanning and with
 * Feign clients created only from the two listed sal packages.
 */
package com.brivitra.payorder.base.main;

import com.cloudrelation.customer.product.start.Start;

import org.springframework.cloud.client.SpringCloudApplication;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;

/**
 * The base package com.brivitra.payorder already covers the two subpackages listed after it; the
 * remaining entries add other modules' packages.
 */
@SpringCloudApplication
@ComponentScan(basePackages = {"com.brivitra.payorder",
        "com.brivitra.payorder.route",
        "com.brivitra.payorder.order.mvc.event.config",
        "com.brivitra.paytransaction.pay.mvc.service.event",
        "com.brivitra.commons.exception",
        "com.cloudrelation.customer.product.start.web.controller"})
@EnableFeignClients(basePackages = {"com.brivitra.payorder.order.mvc.sal",
        "com.brivitra.payorder.route.mvc.sal"})
public class PayOrderApplication {

    public static void main(String[] args) {
        Start.startWithSpringBoot(PayOrderApplication.class, args);
    }

}
