package com.brivitra.commons.log;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * Stand-in for the maker's commons library: one access-log entry of a web request, logged when
 * the call begins and when it ends.
 */
public class AccessLogData {

    private final HttpServletRequest request;
    private final Object params;
    private final String requestNO = UUID.randomUUID().toString().replace("-", "");
    private long beginTime;

    public AccessLogData(HttpServletRequest request, Object params) {
        this.request = request;
        this.params = params;
    }

    public String getRequestNO() {
        return requestNO;
    }

    public void execBegin(Logger log) {
        beginTime = System.currentTimeMillis();
        log.info("begin {} {} from {} params={}", request.getMethod(), request.getRequestURI(), request.getRemoteAddr(), params);
    }

    public void execEnd(Object result, Logger log) {
        log.info("end {} {} in {} ms result={}", request.getMethod(), request.getRequestURI(),
                System.currentTimeMillis() - beginTime, result);
    }
}
