/*
 * Around advice on OrderRouteService methods whose first argument is a NumberCondition. It picks a
 * cache key from the intercepted method's name and reads a creation time from OrderCacheUtils. On
 * a hit it answers through getTableByDateAndTableName with that time formatted as a string. On a
 * miss, an unlisted method or no arguments, it runs the original method. Only entries written
 * through OrderCacheUtils's setters can produce a hit.
 */
package com.brivitra.payorder.route.mvc.service.cache;

import com.brivitra.payorder.route.mvc.service.OrderRouteService;
import com.brivitra.payorder.route.mvc.service.condition.DateCondition;
import com.brivitra.payorder.route.mvc.service.condition.NumberCondition;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 订单路由缓存切面：缓存中有订单创建时间时，直接按时间查询路由表
 */
@Aspect
@Component
public class OrderRouteAspect {

    private static final Logger log = LoggerFactory.getLogger(OrderRouteAspect.class);

    @Autowired
    private OrderCacheUtils cacheUtils;

    @Autowired
    private OrderRouteService orderRouteService;

    /**
     * Matched against Signature.getName() only, so overloads with the same name share one key
     * scheme.
     */
    private final String METHOD_GETTABLE_BY_OUTORDERNUMBER = "getTableByOutOrderNumber";
    private final String METHOD_GETTABLE_BY_ORDERNUMBER = "getTableByOrderNumber";
    private final String METHOD_GETTABLE_BY_REFUNDORDERNUMBER = "getTableByRefundOrderNumber";
    private final String METHOD_GETTABLE_BY_TRANSACTIONNUMBER = "getTableByTransactionNumber";

    @Around(value = "execution(* com.brivitra.payorder.route.mvc.service.OrderRouteService.*(com.brivitra.payorder.route.mvc.service.condition.NumberCondition,..))")
    public Object doAround(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        Object[] params = proceedingJoinPoint.getArgs();
        if (params != null && params.length > 0) {
            Object param = params[0];
            if (param instanceof NumberCondition) {
                NumberCondition condition = (NumberCondition)param;
                Signature signature = proceedingJoinPoint.getSignature();
                String methodName = signature.getName();
                // Stays null for intercepted methods not listed below, such as
                // getTableByTradeNumber, so those always proceed.
                String key = null;
                if (METHOD_GETTABLE_BY_OUTORDERNUMBER.equals(methodName)) {
                    key = cacheUtils.buildKeyByOutOrderNumber(condition.getMerchantId(), condition.getOutOrderNumber());
                } else if (METHOD_GETTABLE_BY_ORDERNUMBER.equals(methodName)) {
                    key = cacheUtils.buildKeyByOrderNumber(condition.getMerchantId(), condition.getOrderNumber());
                } else if (METHOD_GETTABLE_BY_REFUNDORDERNUMBER.equals(methodName)) {
                    key = cacheUtils.buildKeyByRefundNumber(condition.getMerchantId(), condition.getRefundOrderNumber());
                } else if (METHOD_GETTABLE_BY_TRANSACTIONNUMBER.equals(methodName)) {
                    key = cacheUtils.buildKeyByTransactionNumber(condition.getTransactionNumber());
                }
                // Every built key starts with a non-empty prefix, so this test only filters out
                // the unlisted-method case where key is null.
                if (!StringUtils.isEmpty(key)) {
                    Date createDate = cacheUtils.get(key);
                    if (createDate != null) {
                        DateCondition dateCondition = new DateCondition();
                        dateCondition.setTableName(condition.getTableName());
                        // Uses the same pattern that getTableByDateAndTableName parses, so the
                        // round trip holds, but milliseconds are dropped: 10:00:00.750 becomes
                        // 10:00:00.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateCondition.setDate(dateFormat.format(createDate));
                        // This call takes a DateCondition, so it does not match the pointcut and
                        // cannot re-enter this advice.
                        return orderRouteService.getTableByDateAndTableName(dateCondition);
                    }
                }
            }
        } else {
            // Only logged; the call still proceeds below without arguments.
            log.error("OrderRouteService请求未传递参数");
        }
        return proceedingJoinPoint.proceed();
    }
}
