/*
 * Keeps order creation times in Redis for six minutes so OrderRouteAspect can route by date
 * without a remote lookup. The public setWith* methods check their inputs, build a key from a
 * prefix, an optional merchant id and the number, and hand off to set, which stores the epoch
 * milliseconds as a string. get reads that string and parses it back. The key builders are
 * package-private so the aspect builds the same keys when reading.
 */
package com.brivitra.payorder.route.mvc.service.cache;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * redis缓存空间的使用
 */
@Component
public class OrderCacheUtils {

    private static final Logger log = LoggerFactory.getLogger(OrderCacheUtils.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Separate prefixes keep the four kinds of number apart, so the same value used as an order
     * number and as a refund number gives distinct keys.
     */
    private final String KEY_OUTORDERNUMBER_PREFIX = "CACHE:OUTORDERNUMBER:";
    private final String KEY_ORDERNUMBER_PREFIX = "CACHE:ORDERNUMBER:";
    private final String KEY_TRANSACTIONNUMBER_PREFIX = "CACHE:TRANSACTIONNUMBER:";
    private final String KEY_REFUNDNUMBER_PREFIX = "CACHE:REFUNDNUMBER:";

    private void set(String key, Date value) {
        if (redisTemplate == null) {
            log.error("OrderCacheUtils使用出错，未注入Redis");
            return;
        }
        if (value != null) {
            if (log.isDebugEnabled()) {
                log.debug("[OrderCacheUtils]设置缓存key={}；value={}", key, value);
            }
            // Stored as getTime() in milliseconds with a six-minute expiry, so a Date at 1500 ms
            // becomes the string "1500".
            redisTemplate.opsForValue().set(key, String.valueOf(value.getTime()), 6, TimeUnit.MINUTES);
        }
    }

    public void setWithOutOrderNumber(Long merchantId, String outOrderNumber, Date value) {
        // Skips the write when merchantId is null, when the number is null or empty, or when value
        // is null.
        if (merchantId != null && !StringUtils.isEmpty(outOrderNumber) && value != null) {
            set(buildKeyByOutOrderNumber(merchantId, outOrderNumber), value);
        }
    }

    public void setWithOrderNumber(Long merchantId, String orderNumber, Date value) {
        if (merchantId != null && !StringUtils.isEmpty(orderNumber) && value != null) {
            set(buildKeyByOrderNumber(merchantId, orderNumber), value);
        }
    }

    public void setWithTransactionNumber(String transactionNumber, Date value) {
        if (!StringUtils.isEmpty(transactionNumber) && value != null) {
            set(buildKeyByTransactionNumber(transactionNumber), value);
        }
    }

    public void setWithRefundNumber(Long merchantId, String refundNumber, Date value) {
        if (merchantId != null && !StringUtils.isEmpty(refundNumber) && value != null) {
            set(buildKeyByRefundNumber(merchantId, refundNumber), value);
        }
    }

    Date get(String key) {
        if (redisTemplate == null) {
            log.error("OrderCacheUtils使用出错，未注入Redis");
            return null;
        }
        Date value = null;
        // A missing key leaves value null. A stored string that fails Long.valueOf is swallowed by
        // the empty catch, so callers also see null and fall back to the uncached path.
        if (redisTemplate.hasKey(key)) {
            try {
                String dateStr = redisTemplate.opsForValue().get(key);
                value = new Date(Long.valueOf(dateStr));
            } catch (Exception e) {
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("[OrderCacheUtils]获取缓存，key={}，value={}", key, value);
        }
        return value;
    }

    String buildKeyByOutOrderNumber(Long merchantId, String outOrderNumber) {
        // Merchant 42 with number A1 gives CACHE:OUTORDERNUMBER:42:A1, and a null merchantId
        // appears as the text null.
        return KEY_OUTORDERNUMBER_PREFIX + merchantId + ":" + outOrderNumber;
    }

    String buildKeyByOrderNumber(Long merchantId, String orderNumber) {
        return KEY_ORDERNUMBER_PREFIX + merchantId + ":" + orderNumber;
    }

    String buildKeyByTransactionNumber(String transactionNumber) {
        return KEY_TRANSACTIONNUMBER_PREFIX + transactionNumber;
    }

    String buildKeyByRefundNumber(Long merchantId, String refundNumber) {
        return KEY_REFUNDNUMBER_PREFIX + merchantId + ":" + refundNumber;
    }
}
