/*
 * Enables Jaeger and registers a Feign interceptor that forwards the request id stored by
 * AccessLog as the "request-no" header on outgoing Feign calls made while an HTTP request is bound
 * to the thread.
 */
package com.brivitra.payorder.base.web;

import com.brivitra.microservice.jaeger.EnableJaeger;

import feign.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.context.annotation.Bean;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@EnableJaeger
public class LogConfig {

    @Bean
    public RequestInterceptor headerInterceptor() {
        return requestTemplate -> {
            ServletRequestAttributes sra = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
            if (sra != null) {
                HttpServletRequest request = sra.getRequest();
                if (request != null) {
                    // Read from the MDC rather than the incoming header, so an id that AccessLog
                    // generated travels too; a blank value sends no header.
                    String requestNo = MDC.get("requestNO");
                    if (!StringUtils.isBlank(requestNo)) {
                        requestTemplate.header("request-no", requestNo);
                    }
                }
            }
        };
    }
}
