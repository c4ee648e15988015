/*
 * Wraps each call to a method under the order service impl packages with access logging keyed by a
 * request id. On a request-bound thread it takes the id from the "request-no" header or else from
 * AccessLogData, stores it in the MDC as "requestNO", and brackets the call with execBegin and
 * execEnd. LogConfig's Feign interceptor reads that same MDC key.
 */
package com.brivitra.payorder.base.log;

import com.brivitra.commons.log.AccessLogData;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * access log
 */
@Aspect
@Component
public class AccessLog {

    private static final Logger log = LoggerFactory.getLogger("ACCESS");

    @Around("execution(* com.brivitra.payorder.order.mvc.service.impl..*.*(..))")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        // Null on a thread with no bound request; then nothing is logged, but the finally block
        // still clears or restores the MDC.
        ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        AccessLogData accessLogData = null;
        // the requestNO of an advised call that this one runs inside, if any
        String outerRequestNo = MDC.get("requestNO");
        if (sra != null) {
            HttpServletRequest request = sra.getRequest();
            accessLogData = new AccessLogData(request, null);
            String requestNo = request.getHeader("request-no");
            // isBlank covers null, empty and whitespace-only headers, so a header of "  " also
            // falls back to the id AccessLogData supplies.
            if (StringUtils.isBlank(requestNo)) {
                requestNo = accessLogData.getRequestNO();
            }
            MDC.put("requestNO", requestNo);
            accessLogData.execBegin(log);
        }
        Object result = null;
        try {
            result = pjp.proceed();
        } finally {
            if (accessLogData != null) {
                accessLogData.execEnd(result, log);
            }
            // The outermost call clears every MDC key on this thread; a nested call gives the outer
            // call's requestNO back.
            if (outerRequestNo == null) {
                MDC.clear();
            } else {
                MDC.put("requestNO", outerRequestNo);
            }
        }
        return result;
    }
}
