package com.brivitra.standin;

import com.brivitra.commons.response.CamelResponse;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;
import com.brivitra.statisticsquery.web.controller.SearchOrderInterface;
import com.brivitra.statisticsquery.web.controller.SearchTransactionInterface;
import com.brivitra.statisticsquery.web.controller.condition.SearchOrderInfoCondition;
import com.brivitra.statisticsquery.web.controller.dto.OrderInfoDTO;
import com.brivitra.statisticsquery.web.controller.dto.RefundOrderInfoDTO;
import com.brivitra.statisticsquery.web.controller.dto.transaction.TransactionInfoDTO;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the statistics-query service (order search; its index server is not here). It
 * answers from an index in memory, fed as the real index is fed: by the pay-order service's
 * PAY_SYNC_ES and REFUND_SYNC_ES events (see {@link SearchIndexFeed}), the latest event kept per
 * number. A number it has not indexed answers success with no data.
 */
@RestController
public class StatisticsQueryStandin implements SearchOrderInterface, SearchTransactionInterface {

    private final Map<String, PayOrderMQDTO> orders = new ConcurrentHashMap<>();

    private final Map<String, RefundOrderMQDTO> refunds = new ConcurrentHashMap<>();

    @Autowired
    private PayTransactionStandin payTransactionStandin;

    void index(PayOrderMQDTO order) {
        orders.merge(order.getOrderNumber(), order, (old, now) -> isBefore(now.getUpdateTime(), old.getUpdateTime()) ? old : now);
    }

    void index(RefundOrderMQDTO refund) {
        refunds.merge(refund.getRefundOrderNumber(), refund, (old, now) -> isBefore(now.getUpdateTime(), old.getUpdateTime()) ? old : now);
    }

    @Override
    public CamelResponse<OrderInfoDTO> searchOrderInfo(@RequestBody SearchOrderInfoCondition condition) {
        return answer(orders.values().stream()
                .filter(order -> Objects.equals(order.getMerchantId(), condition.getMerchantId())
                        && Objects.equals(order.getOutOrderNumber(), condition.getOutOrderNumber()))
                .findFirst().map(order -> {
                    OrderInfoDTO orderInfoDTO = new OrderInfoDTO();
                    orderInfoDTO.setMerchantId(order.getMerchantId());
                    orderInfoDTO.setOrderNumber(order.getOrderNumber());
                    orderInfoDTO.setOutOrderNumber(order.getOutOrderNumber());
                    orderInfoDTO.setCreateTime(order.getCreateTime());
                    return orderInfoDTO;
                }).orElse(null));
    }

    @Override
    public CamelResponse<RefundOrderInfoDTO> searchRefundOrderInfo(@RequestParam("merchantId") Long merchantId,
                                                                   @RequestParam("outRefundNumber") String outRefundNumber) {
        return answer(refunds.values().stream()
                .filter(refund -> Objects.equals(refund.getMerchantId(), merchantId)
                        && Objects.equals(refund.getOutRefundNumber(), outRefundNumber))
                .findFirst().map(refund -> {
                    RefundOrderInfoDTO refundOrderInfoDTO = new RefundOrderInfoDTO();
                    refundOrderInfoDTO.setMerchantId(refund.getMerchantId());
                    refundOrderInfoDTO.setRefundOrderNumber(refund.getRefundOrderNumber());
                    refundOrderInfoDTO.setOutRefundNumber(refund.getOutRefundNumber());
                    refundOrderInfoDTO.setCreateTime(refund.getCreateTime());
                    return refundOrderInfoDTO;
                }).orElse(null));
    }

    @Override
    public CamelResponse<TransactionInfoDTO> searchTransactionInfo(@RequestParam("transactionNumber") String transactionNumber) {
        return transactionInfo(payTransactionStandin.transactionCreateTime(transactionNumber));
    }

    @Override
    public CamelResponse<TransactionInfoDTO> searchPayTransactionInfo(@RequestParam("merchantId") Long merchantId,
                                                                      @RequestParam("orderNumber") String orderNumber) {
        PayOrderMQDTO order = orders.get(orderNumber);
        return transactionInfo(order != null && Objects.equals(order.getMerchantId(), merchantId) ? order.getCreateTime() : null);
    }

    @Override
    public CamelResponse<TransactionInfoDTO> searchRefundTransactionInfo(@RequestParam("merchantId") Long merchantId,
                                                                         @RequestParam("refundOrderNumber") String refundOrderNumber) {
        RefundOrderMQDTO refund = refunds.get(refundOrderNumber);
        return transactionInfo(refund != null && Objects.equals(refund.getMerchantId(), merchantId) ? refund.getCreateTime() : null);
    }

    private static CamelResponse<TransactionInfoDTO> transactionInfo(Date createTime) {
        TransactionInfoDTO transactionInfoDTO = null;
        if (createTime != null) {
            transactionInfoDTO = new TransactionInfoDTO();
            transactionInfoDTO.setCreateTime(createTime);
        }
        return answer(transactionInfoDTO);
    }

    private static <T> CamelResponse<T> answer(T data) {
        CamelResponse<T> response = new CamelResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    private static boolean isBefore(Date date, Date other) {
        return date != null && other != null && date.before(other);
    }
}
