package com.brivitra.standin;

import com.alibaba.fastjson.JSON;
import com.brivitra.event.rocketmq.DefaultRocketFactory;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.ResultUtils;
import com.brivitra.paytransaction.pay.mvc.service.PayTransactionService;
import com.brivitra.paytransaction.pay.mvc.service.command.CloseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.PayTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundRefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.ReverseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.dto.MicropayTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.PreTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundRefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionCallbackDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.UnifiedOrderTransaction;
import com.brivitra.paytransaction.pay.mvc.service.event.TransactionConstants;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.rocketmq.client.producer.selector.SelectMessageQueueByHash;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the pay-transaction service, the payment channel (a billing host, not rebuilt). It
 * keeps one transaction per order number, with its state and refunds, in memory. The payer's side,
 * which the channel's contract does not hold, is the two /payer endpoints: a payer completes a
 * waiting payment, and the day's bill is published.
 */
@RestController
public class PayTransactionStandin implements PayTransactionService {

    private static final String NOTPAY = "NOTPAY";
    private static final String USERPAYING = "USERPAYING";
    private static final String SUCCESS = "SUCCESS";
    private static final String REVOKED = "REVOKED";
    private static final String CLOSED = "CLOSED";
    private static final String REFUND = "REFUND";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Value("${standin.password-free-limit}")
    private BigDecimal passwordFreeLimit;

    @Value("${standin.payer-password}")
    private String payerPassword;

    @Value("${standin.pay-channel-id}")
    private Integer payChannelId;

    @Value("${standin.appid}")
    private String appid;

    @Value("${standin.url}")
    private String url;

    @Value("${spring.rocketMQ.namesrvAddr}")
    private String nameSrvAddr;

    private final Map<String, Transaction> transactions = new LinkedHashMap<>();

    private final AtomicLong sequence = new AtomicLong();

    private static class Transaction {
        private Long merchantId;
        private String orderNumber;
        private String transactionNumber;
        private BigDecimal fee;
        private String state = NOTPAY;
        private String payerId;
        private Date createTime = new Date();
        private Date payTime;
        private Date endTime;
        private final Map<String, Refund> refunds = new LinkedHashMap<>();
    }

    private static class Refund {
        private BigDecimal fee;
        private String state;
        private Date endTime;
    }

    @Override
    public synchronized Result<MicropayTransaction> micropay(@RequestBody PayTransactionCommand command) {
        MicropayTransaction micropayTransaction = new MicropayTransaction();
        micropayTransaction.setPayChannelId(payChannelId);
        if (command.getAuthCode() == null || !command.getAuthCode().matches("\\d{18}")) {
            return failure("10001", "付款码无效", micropayTransaction);
        }
        Transaction transaction = open(command);
        if (transaction == null) {
            return failure("10003", "订单已支付", micropayTransaction);
        }
        transaction.payerId = "payer" + command.getAuthCode().substring(12);
        if (transaction.fee.compareTo(passwordFreeLimit) > 0) {
            transaction.state = USERPAYING;
            return failure("10002", "需要用户输入支付密码", micropayTransaction);
        }
        pay(transaction);
        micropayTransaction.setPaidInAmount(transaction.fee);
        micropayTransaction.setRealPayAmount(transaction.fee);
        micropayTransaction.setDiscountAmount(BigDecimal.ZERO);
        micropayTransaction.setPayTime(DateFormatUtils.format(transaction.payTime, TIME_PATTERN));
        return ResultUtils.success(micropayTransaction);
    }

    @Override
    public synchronized Result<UnifiedOrderTransaction> unifiedPay(@RequestBody PayTransactionCommand command) {
        Transaction transaction = open(command);
        if (transaction == null) {
            return ResultUtils.error("10003", "订单已支付");
        }
        transaction.payerId = command.getPayerId();
        UnifiedOrderTransaction unified = new UnifiedOrderTransaction();
        unified.setAppid(command.getSubAppid() != null ? command.getSubAppid() : appid);
        unified.setNonceStr(RandomStringUtils.randomAlphanumeric(16));
        unified.setPrepayId("prepay" + transaction.transactionNumber);
        unified.setTimestamp(String.valueOf(transaction.createTime.getTime() / 1000));
        unified.setSignType("MD5");
        String signed = "appId=" + unified.getAppid() + "&nonceStr=" + unified.getNonceStr() + "&package=prepay_id="
                + unified.getPrepayId() + "&signType=MD5&timeStamp=" + unified.getTimestamp();
        unified.setSign(DigestUtils.md5DigestAsHex(signed.getBytes(StandardCharsets.UTF_8)).toUpperCase());
        unified.setTradeNumber(transaction.transactionNumber);
        unified.setPaymentUrl(url + "/payer/pay?orderNumber=" + transaction.orderNumber);
        unified.setResultJsonParam(JSON.toJSONString(unified));
        return ResultUtils.success(unified);
    }

    @Override
    public synchronized Result<PreTransaction> preTransaction(@RequestBody PayTransactionCommand command) {
        Transaction transaction = open(command);
        if (transaction == null) {
            return ResultUtils.error("10003", "订单已支付");
        }
        PreTransaction preTransaction = new PreTransaction();
        preTransaction.setTransactionNumber(transaction.transactionNumber);
        return ResultUtils.success(preTransaction);
    }

    @Override
    public synchronized Result<RefreshTransactionDTO> refresh(@RequestBody RefreshTransactionCommand command) {
        Transaction transaction = find(command.getMerchantId(), command.getOrderNumber());
        if (transaction == null) {
            return ResultUtils.error("20001", "交易不存在");
        }
        RefreshTransactionDTO refreshTransactionDTO = new RefreshTransactionDTO();
        refreshTransactionDTO.setTradeState(transaction.state);
        if (transaction.payTime != null) {
            refreshTransactionDTO.setPaidInAmount(transaction.fee);
            refreshTransactionDTO.setRealPayAmount(transaction.fee);
            refreshTransactionDTO.setDiscountAmount(BigDecimal.ZERO);
            refreshTransactionDTO.setPayTime(DateFormatUtils.format(transaction.payTime, TIME_PATTERN));
        }
        refreshTransactionDTO.setPayerId(transaction.payerId);
        refreshTransactionDTO.setPayChannelId(payChannelId);
        return ResultUtils.success(refreshTransactionDTO);
    }

    @Override
    public synchronized Result<RefundTransactionDTO> refund(@RequestBody RefundTransactionCommand command) {
        Transaction transaction = find(command.getMerchantId(), command.getOrderNumber());
        if (transaction == null) {
            return ResultUtils.error("20001", "交易不存在");
        }
        if (!SUCCESS.equals(transaction.state) && !REFUND.equals(transaction.state)) {
            return ResultUtils.error("30001", "交易未支付，不可退款");
        }
        BigDecimal refunded = transaction.refunds.values().stream().map(refund -> refund.fee).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (command.getRefundFee() == null || refunded.add(command.getRefundFee()).compareTo(transaction.fee) > 0) {
            return ResultUtils.error("30002", "退款金额超出已付金额");
        }
        Refund refund = new Refund();
        refund.fee = command.getRefundFee();
        refund.state = SUCCESS;
        refund.endTime = new Date();
        transaction.refunds.put(command.getRefundNumber(), refund);
        transaction.state = REFUND;
        RefundTransactionDTO refundTransactionDTO = new RefundTransactionDTO();
        refundTransactionDTO.setRefundStatus(refund.state);
        refundTransactionDTO.setRefundPaidInAmount(refund.fee);
        refundTransactionDTO.setRefundDiscountAmount(BigDecimal.ZERO);
        return ResultUtils.success(refundTransactionDTO);
    }

    @Override
    public synchronized Result<RefundRefreshTransactionDTO> refundRefresh(@RequestBody RefundRefreshTransactionCommand command) {
        Transaction transaction = find(command.getMerchantId(), command.getOrderNumber());
        Refund refund = transaction == null ? null : transaction.refunds.get(command.getRefundNumber());
        if (refund == null) {
            return ResultUtils.error("30003", "退款不存在");
        }
        RefundRefreshTransactionDTO refundRefreshTransactionDTO = new RefundRefreshTransactionDTO();
        refundRefreshTransactionDTO.setRefundState(refund.state);
        refundRefreshTransactionDTO.setRefundPaidInAmount(refund.fee);
        refundRefreshTransactionDTO.setRefundDiscountAmount(BigDecimal.ZERO);
        return ResultUtils.success(refundRefreshTransactionDTO);
    }

    @Override
    public synchronized Result<String> reverse(@RequestBody ReverseTransactionCommand command) {
        return cancel(find(command.getMerchantId(), command.getOrderNumber()), REVOKED);
    }

    @Override
    public synchronized Result<String> close(@RequestBody CloseTransactionCommand command) {
        return cancel(find(command.getMerchantId(), command.getOrderNumber()), CLOSED);
    }

    /**
     * The payer completes a waiting payment: a C2B one by opening its payment URL, a B2C one above
     * the password-free limit with the password. The channel then sends its payment notice.
     */
    @RequestMapping("/payer/pay")
    public synchronized Result<String> payerPay(@RequestParam("orderNumber") String orderNumber,
                                                @RequestParam(value = "password", required = false) String password) {
        Transaction transaction = transactions.get(orderNumber);
        if (transaction == null || !Arrays.asList(NOTPAY, USERPAYING).contains(transaction.state)) {
            return ResultUtils.error("40001", "没有等待支付的交易");
        }
        if (USERPAYING.equals(transaction.state) && !payerPassword.equals(password)) {
            return ResultUtils.error("40002", "支付密码错误");
        }
        pay(transaction);
        TransactionCallbackDTO callback = new TransactionCallbackDTO();
        callback.setMerchantId(transaction.merchantId);
        callback.setOrderNumber(transaction.orderNumber);
        callback.setTradeState(transaction.state);
        callback.setPaidInAmount(transaction.fee);
        callback.setRealPayAmount(transaction.fee);
        callback.setDiscountAmount(BigDecimal.ZERO);
        callback.setPayChannelId(payChannelId);
        publish(TransactionConstants.TAGS_CALLBACK, callback, transaction.orderNumber);
        return ResultUtils.success(transaction.state);
    }

    /**
     * Publishes the bill: one line for every transaction and every refund held, with its current
     * state and end time. Answers the number of lines.
     */
    @RequestMapping("/payer/bill")
    public synchronized Result<Integer> bill() {
        int lines = 0;
        for (Transaction transaction : transactions.values()) {
            TransactionBillDTO bill = billLine(transaction, transaction.endTime);
            bill.setTradeState(transaction.state);
            publish(TransactionConstants.TAGS_BILL, bill, transaction.orderNumber);
            lines++;
            for (Map.Entry<String, Refund> refund : transaction.refunds.entrySet()) {
                bill = billLine(transaction, refund.getValue().endTime);
                bill.setRefundNumber(refund.getKey());
                bill.setRefundState(refund.getValue().state);
                publish(TransactionConstants.TAGS_BILL, bill, transaction.orderNumber);
                lines++;
            }
        }
        return ResultUtils.success(lines);
    }

    /**
     * When the pre-transaction of this number was created; null for an unknown number.
     */
    synchronized Date transactionCreateTime(String transactionNumber) {
        return transactions.values().stream().filter(transaction -> transaction.transactionNumber.equals(transactionNumber))
                .map(transaction -> transaction.createTime).findFirst().orElse(null);
    }

    /**
     * A new transaction for the order, replacing one that was never paid; null when the order is
     * paid already.
     */
    private Transaction open(PayTransactionCommand command) {
        Transaction old = transactions.get(command.getOrderNumber());
        if (old != null && (SUCCESS.equals(old.state) || REFUND.equals(old.state))) {
            return null;
        }
        Transaction transaction = new Transaction();
        transaction.merchantId = command.getMerchantId();
        transaction.orderNumber = command.getOrderNumber();
        transaction.fee = command.getTransactionFee();
        transaction.transactionNumber = DateFormatUtils.format(transaction.createTime, "yyyyMMddHHmmssSSS")
                + String.format("%04d", sequence.incrementAndGet() % 10000);
        transactions.put(transaction.orderNumber, transaction);
        return transaction;
    }

    private Transaction find(Long merchantId, String orderNumber) {
        Transaction transaction = transactions.get(orderNumber);
        return transaction != null && transaction.merchantId.equals(merchantId) ? transaction : null;
    }

    private void pay(Transaction transaction) {
        transaction.state = SUCCESS;
        transaction.payTime = new Date();
        transaction.endTime = transaction.payTime;
    }

    private Result<String> cancel(Transaction transaction, String state) {
        if (transaction == null) {
            return ResultUtils.error("20001", "交易不存在");
        }
        if (!NOTPAY.equals(transaction.state) && !USERPAYING.equals(transaction.state)) {
            return ResultUtils.error("20002", "交易已" + transaction.state + "，不可" + (REVOKED.equals(state) ? "撤销" : "关闭"));
        }
        transaction.state = state;
        transaction.endTime = new Date();
        return ResultUtils.success(state);
    }

    private static <T> Result<T> failure(String errCode, String errMsg, T data) {
        Result<T> result = ResultUtils.error(errCode, errMsg);
        result.setData(data);
        return result;
    }

    private static TransactionBillDTO billLine(Transaction transaction, Date endTime) {
        TransactionBillDTO bill = new TransactionBillDTO();
        bill.setMerchantId(transaction.merchantId);
        bill.setOrderNumber(transaction.orderNumber);
        bill.setEndTime(endTime == null ? null : DateFormatUtils.format(endTime, TIME_PATTERN));
        return bill;
    }

    private void publish(String tags, Object event, String orderNumber) {
        new DefaultRocketFactory().createProducer(TransactionConstants.PRODUCT_GROUP, nameSrvAddr, TransactionConstants.TOPIC, tags)
                .send(event, new SelectMessageQueueByHash(), orderNumber);
    }
}
