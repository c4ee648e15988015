/*
 * Runs the life of payment orders and their refunds. It creates orders in one of three modes and
 * sends pay, pre-transaction, refund and status queries to the payment transaction interface. It
 * also applies channel callbacks, reconciliation bills and POS status updates to stored rows. Rows
 * live in sharded tables, so every read or write first asks the route service for the physical
 * table (base name plus suffix) by creation time, id, or order or refund number. New numbers are
 * cached with their creation time. Each stored change is followed by a sync event and, on state
 * transitions, by a pay or refund success, failure or wait event.
 */
package com.brivitra.payorder.order.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.commons.response.CamelResponse;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.ResultUtils;
import com.brivitra.payorder.common.BusinessDesc;
import com.brivitra.payorder.common.OrderStatus;
import com.brivitra.payorder.common.RefundStatus;
import com.brivitra.payorder.order.mvc.command.CreateOrderCommand;
import com.brivitra.payorder.order.mvc.command.CreateRefundOrderCommand;
import com.brivitra.payorder.order.mvc.command.EditNoteCommand;
import com.brivitra.payorder.order.mvc.command.PosUpdateOrderCommand;
import com.brivitra.payorder.order.mvc.command.RefreshCommand;
import com.brivitra.payorder.order.mvc.command.RefreshRefundCommand;
import com.brivitra.payorder.order.mvc.command.SearchOrderInfoCommand;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.mapper.OrderPayDalMapper;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.mapper.OrderRefundDalMapper;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayExample;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayWithBLOBs;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderRefund;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderRefundExample;
import com.brivitra.payorder.order.mvc.dao.defaultdatabase.mapper.AutoOrderCheckingMapper;
import com.brivitra.payorder.order.mvc.dao.defaultdatabase.model.AutoOrderCheckingWithBLOBs;
import com.brivitra.payorder.order.mvc.dto.CreateOrderDTO;
import com.brivitra.payorder.order.mvc.dto.CreateRefundDTO;
import com.brivitra.payorder.order.mvc.dto.MicropayOrder;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.PreOrder;
import com.brivitra.payorder.order.mvc.dto.RefreshDTO;
import com.brivitra.payorder.order.mvc.dto.RefreshRefundDTO;
import com.brivitra.payorder.order.mvc.dto.RefundOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.SearchOrderInfoDTO;
import com.brivitra.payorder.order.mvc.dto.UnifiedOrder;
import com.brivitra.payorder.order.mvc.event.OrderEventProvider;
import com.brivitra.payorder.order.mvc.exception.PayOrderException;
import com.brivitra.payorder.order.mvc.exception.PayTypeErrorException;
import com.brivitra.payorder.order.mvc.sal.PayTransactionInterface;
import com.brivitra.payorder.order.mvc.service.PayOrderService;
import com.brivitra.payorder.order.mvc.service.dto.OrderMQDTOBuilder;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRule;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.sal.SearchOrderInterface;
import com.brivitra.payorder.route.mvc.service.OrderRouteService;
import com.brivitra.payorder.route.mvc.service.cache.OrderCacheUtils;
import com.brivitra.payorder.route.mvc.service.condition.DateCondition;
import com.brivitra.payorder.route.mvc.service.condition.NumberCondition;
import com.brivitra.payorder.route.mvc.service.condition.TableIdCondition;
import com.brivitra.paytransaction.pay.mvc.service.command.PayTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundRefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.common.PayType;
import com.brivitra.paytransaction.pay.mvc.service.dto.MicropayTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.PayTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.PreTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundRefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionCallbackDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.UnifiedOrderTransaction;
import com.brivitra.paytransaction.pay.mvc.service.exception.PayTransactionException;
import com.brivitra.statisticsquery.web.controller.condition.SearchOrderInfoCondition;
import com.brivitra.statisticsquery.web.controller.dto.OrderInfoDTO;
import com.brivitra.statisticsquery.web.controller.dto.RefundOrderInfoDTO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 支付订单服务
 * </p>
 *
 */
@RestController
public class PayOrderServiceImpl implements PayOrderService {

    private static final Logger log = LoggerFactory.getLogger(PayOrderServiceImpl.class);

    /**
     * Logger named ERROR_STATUS, separate from the class logger. Unexpected status transitions and
     * ignored callbacks are written here, so they can be found apart from ordinary request
     * logging.
     */
    private static final Logger LOG_ERROR_STATUS = LoggerFactory.getLogger("ERROR_STATUS");

    /** 订单表名，参数判断用 **/
    private static final String ORDER_PAY = "order_pay";
    /**
     * Logical table names handed to the route service, which turns them into a physical table name
     * plus suffix. ORDER_PAY selects the payment order rules and ORDER_REFUND selects the refund
     * rules.
     */
    private static final String ORDER_REFUND = "order_refund";

    /** 创建订单号尝试次数 **/
    private static final int CREATE_NUMBER_TRY_TIMES = 10;

    /** 支付通道接口 **/
    private PayTransactionInterface payTransactionInterface;

    /** 订单数据库服务 **/
    private OrderPayDalMapper orderPayDalMapper;
    private OrderRefundDalMapper orderRefundDalMapper;

    /** 路由服务 **/
    private OrderRouteService orderRouteService;

    /**
     * Publishes pay and refund events. Every write in this class is followed by at least one call
     * through the push helpers at the end of the file, which build the message with
     * OrderMQDTOBuilder.
     */
    private OrderEventProvider eventProvider;

    /**
     * Written only by the order branch of orderBill, which stores the order JSON before and after
     * a reconciliation changes its status.
     */
    private AutoOrderCheckingMapper autoOrderCheckingMapper;

    /**
     * Used only to reject an outside order number or outside refund number that a merchant has
     * already used, before any row is created.
     */
    private SearchOrderInterface searchOrderInterface;

    /** 路由缓存：新单号的创建时间 **/
    @Autowired
    private OrderCacheUtils orderCacheUtils;

    /**
     * Instantiates a new Pay order service.
     *
     * @param payTransactionInterface 支付通道接口
     * @param orderPayDalMapper       订单数据库服务
     * @param orderRefundDalMapper
     * @param orderRouteService       路由服务
     * @param eventProvider
     */
    @Autowired
    public PayOrderServiceImpl(PayTransactionInterface payTransactionInterface,
                               OrderPayDalMapper orderPayDalMapper,
                               OrderRefundDalMapper orderRefundDalMapper,
                               OrderRouteService orderRouteService,
                               OrderEventProvider eventProvider, AutoOrderCheckingMapper autoOrderCheckingMapper, SearchOrderInterface searchOrderInterface) {
        // orderCacheUtils is not a constructor argument; it is set by field injection after
        // construction, so it is not yet available inside this constructor.
        this.payTransactionInterface = payTransactionInterface;
        this.orderPayDalMapper = orderPayDalMapper;
        this.orderRefundDalMapper = orderRefundDalMapper;
        this.orderRouteService = orderRouteService;
        this.eventProvider = eventProvider;
        this.autoOrderCheckingMapper = autoOrderCheckingMapper;
        this.searchOrderInterface = searchOrderInterface;
    }

    /**
     * Entry point for order creation. An optional outside order number is first checked for
     * duplicates for the same merchant, then the command's mode picks the creation path.
     * createPosOrder reuses this method unchanged, so both paths share the duplicate check and the
     * mode dispatch.
     */
    public Result<CreateOrderDTO> createOrder(@Valid @RequestBody CreateOrderCommand createOrderCommand) {
        // The duplicate check runs only when an outside order number is given. A blank or null one
        // skips the lookup, and any number of orders may then be created without it.
        if (StringUtils.isNotBlank(createOrderCommand.getOutOrderNumber())) {
            SearchOrderInfoCondition searchOrderInfoCondition = new SearchOrderInfoCondition();
            searchOrderInfoCondition.setMerchantId(createOrderCommand.getMerchantId());
            searchOrderInfoCondition.setOutOrderNumber(createOrderCommand.getOutOrderNumber());
            CamelResponse<OrderInfoDTO> orderInfoDTOCamelResponse = searchOrderInterface.searchOrderInfo(searchOrderInfoCondition);
            // A failed lookup aborts creation with a BaseException instead of treating the number
            // as unused, so nothing is inserted when the search service is unreachable or reports
            // an error.
            if (!orderInfoDTOCamelResponse.isSuccess()) {
                throw new BaseException("获取订单数据异常");
            }
            OrderInfoDTO orderInfoDTO = orderInfoDTOCamelResponse.getData();
            if (orderInfoDTO != null) {
                throw new BaseException("080000", "订单号重复，请更换订单号付款");
            }
        }
        // Mode 1 creates or reuses an order and pays it at once, mode 2 only reserves an order
        // number, and mode 3 reserves a number and opens a channel pre-transaction. Mode 4 and any
        // other value throw before any row is written.
        switch (createOrderCommand.getCreateOrderMode()) {
            case 1:
                return pay(createOrderCommand);
            case 2:
                return preOrder(createOrderCommand);
            case 3:
                return preTransaction(createOrderCommand);
            case 4:
                throw new PayOrderException("记账功能开发中");
            default:
                throw new PayOrderException("请确认创建订单模式");
        }
    }

    /**
     * Pays an order through the channel. It takes an existing NOT_PAID order when an id or number
     * is given and otherwise inserts a new one, then branches on pay type. Each branch writes the
     * channel result to the row and publishes events before the response is built.
     */
    private Result<CreateOrderDTO> pay(CreateOrderCommand createOrderCommand) {
        OrderPayWithBLOBs orderPayWithBLOBs;
        // Reuse path: the id takes priority over the number inside the lookup, and the lookup also
        // checks that the order belongs to the request's merchant.
        if (createOrderCommand.getOrderId() != null || StringUtils.isNotBlank(createOrderCommand.getOrderNumber())) {
            orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(createOrderCommand.getOrderId(),
                    createOrderCommand.getOrderNumber(), createOrderCommand.getMerchantId());
            if (orderPayWithBLOBs.getStatus() != OrderStatus.NOT_PAID.getCode()) {
                throw new PayOrderException("订单状态异常，请检查订单，建议使用新订单进行支付");
            }
            // compareTo ignores scale, so a stored 10.00 matches a requested 10.0. A requested
            // 10.01 against a stored 10.00 is rejected, whether on the transaction amount or on
            // the total amount.
            if (orderPayWithBLOBs.getTransactionAmount().compareTo(createOrderCommand.getTransactionFee()) != 0
                    || orderPayWithBLOBs.getAmount().compareTo(createOrderCommand.getTotalFee()) != 0 ) {
                throw new PayOrderException("交易金额不一致，请检查订单，建议重新支付");
            }
            // Changed only in memory here; it reaches the database with whichever update below
            // writes the row.
            orderPayWithBLOBs.setPayEntry(createOrderCommand.getPayEntry());
        } else {
            orderPayWithBLOBs = createOrderPayAndPushEvent(createOrderCommand);
        }

        // B2C支付
        if (PayType.B2C.getCode() == createOrderCommand.getPayType()) {
            // B2C path: the micropay call returns a final or pending result at once, and the row
            // is moved to PAID, FAILED or left waiting according to that answer.
            Result<PayTransactionDTO> payTransactionDTOResponse = doPay(PayType.B2C, createOrderCommand.getPayEntry(), createOrderCommand, orderPayWithBLOBs);
            if (payTransactionDTOResponse == null) {
                throw new PayOrderException("支付通道未返回信息");
            }
            MicropayTransaction micropayTransaction = (MicropayTransaction) payTransactionDTOResponse.getData();
            // The data check comes before the success check. A failed response that carries no
            // data therefore throws this generic message and leaves the row as it was, with no
            // event published.
            if (micropayTransaction == null) {
                throw new PayOrderException("支付通道未返回信息");
            }
            if (!payTransactionDTOResponse.isSuccess()) {
                String errCode;
                // When the channel error code is 10002 the row keeps its status and only a wait
                // event is sent. Any other failure code marks the row FAILED and sends a failure
                // event. Both branches then throw with code 080000 and the channel's message, so
                // the caller sees an error in either case.
                if ("10002".equals(payTransactionDTOResponse.getErrCode())) {
                    updateOrderPayWaitPayAndPushEvent(orderPayWithBLOBs);
                    // 此时订单只置为等待支付
                    errCode = "080000";
                } else {
                    updateOrderPayFailedAndPushEvent(micropayTransaction.getPayChannelId(), OrderStatus.FAILED, orderPayWithBLOBs);
                    errCode = "080000";
                }

                throw new PayOrderException(errCode, payTransactionDTOResponse.getErrMsg());
            } else {
                // Success writes the channel amounts and pay time, sets PAID, and publishes the
                // sync and pay success events before the response is assembled.
                updateOrderPaySuccessAndPushEvent(micropayTransaction, orderPayWithBLOBs);

                MicropayOrder micropayOrder = new MicropayOrder();
                // Matching request fields are copied first, then overwritten with stored values.
                // The response therefore shows the row as it stands after the success update,
                // including any amounts the channel changed.
                BeanUtils.copyProperties(createOrderCommand, micropayOrder);
                micropayOrder.setOrderId(orderPayWithBLOBs.getId());
                micropayOrder.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
                micropayOrder.setTransactionAmount(orderPayWithBLOBs.getTransactionAmount());
                micropayOrder.setDiscountAmount(orderPayWithBLOBs.getDiscount());
                micropayOrder.setRealPayAmount(orderPayWithBLOBs.getRealPayAmount());
                micropayOrder.setPaidInAmount(orderPayWithBLOBs.getPaidInAmount());
                micropayOrder.setStatus(orderPayWithBLOBs.getStatus());
                micropayOrder.setOrderTime(formatStringByDate(orderPayWithBLOBs.getCreateTime()));
                micropayOrder.setPayChannelId(micropayTransaction.getPayChannelId());
                if (orderPayWithBLOBs.getPayTime() != null) {
                    // The pay time stays null in the response when the channel's pay time string
                    // could not be parsed and the row had none before.
                    micropayOrder.setPayTime(formatStringByDate(orderPayWithBLOBs.getPayTime()));
                }
                return ResultUtils.success(micropayOrder);
            }
        // C2B支付
        } else if (PayType.C2B.getCode() == createOrderCommand.getPayType()) {
            // C2B path: unifiedPay only prepares a payment. The row stays NOT_PAID, and the paid
            // state arrives later through callback, refreshOrder or updatePosOrder.
            Result<PayTransactionDTO> payTransactionDTOResponse = doPay(PayType.C2B, createOrderCommand.getPayEntry(), createOrderCommand, orderPayWithBLOBs);
            if (payTransactionDTOResponse == null) {
                throw new PayOrderException("支付通道未返回信息");
            }
            // Here the success check comes before the data check. A channel failure throws with
            // the channel message and leaves the row NOT_PAID, with no wait or failure event.
            if (!payTransactionDTOResponse.isSuccess()) {
                throw new PayOrderException(payTransactionDTOResponse.getErrMsg());
            }
            UnifiedOrderTransaction unifiedOrderTransaction = (UnifiedOrderTransaction) payTransactionDTOResponse.getData();
            if (unifiedOrderTransaction == null) {
                throw new PayOrderException("支付通道未返回信息");
            }
            // Persists only updateTime and any in-memory field changes such as payEntry, then
            // publishes a wait event. The status is not touched.
            updateOrderPayWaitPayAndPushEvent(orderPayWithBLOBs);

            // The response joins the stored order identity with the channel's signing fields,
            // prepay id, payment URL and result parameters returned by unifiedPay.
            UnifiedOrder unifiedOrder = new UnifiedOrder();
            BeanUtils.copyProperties(createOrderCommand, unifiedOrder);
            unifiedOrder.setOrderId(orderPayWithBLOBs.getId());
            unifiedOrder.setAppid(unifiedOrderTransaction.getAppid());
            unifiedOrder.setNonceStr(unifiedOrderTransaction.getNonceStr());
            unifiedOrder.setSign(unifiedOrderTransaction.getSign());
            unifiedOrder.setSignType(unifiedOrderTransaction.getSignType());
            unifiedOrder.setPrepayId(unifiedOrderTransaction.getPrepayId());
            unifiedOrder.setTimestamp(unifiedOrderTransaction.getTimestamp());
            unifiedOrder.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
            unifiedOrder.setOrderTime(formatStringByDate(orderPayWithBLOBs.getCreateTime()));
            unifiedOrder.setTradeNumber(unifiedOrderTransaction.getTradeNumber());
            unifiedOrder.setPaymentUrl(unifiedOrderTransaction.getPaymentUrl());
            unifiedOrder.setResultJsonParam(unifiedOrderTransaction.getResultJsonParam());
            return ResultUtils.success(unifiedOrder);
        } else {
            // This exception is thrown after the order row was resolved or inserted above. For a
            // new order, a NOT_PAID row therefore already exists, and its creation sync event has
            // already been sent.
            throw new PayTypeErrorException("080000", "暂不支持此支付方式");
        }
    }

    /**
     * 预创建订单号
     * @param createOrderCommand
     * @return
     */
    private Result<CreateOrderDTO> preOrder(CreateOrderCommand createOrderCommand) {
        // Inserts the row with NOT_PAID status and returns its id, number and creation time
        // without any channel call.
        OrderPayWithBLOBs orderPayWithBLOBs = createOrderPayAndPushEvent(createOrderCommand);

        PreOrder preOrder = new PreOrder();
        BeanUtils.copyProperties(createOrderCommand, preOrder);
        preOrder.setOrderId(orderPayWithBLOBs.getId());
        preOrder.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        preOrder.setOrderTime(DateFormatUtils.format(orderPayWithBLOBs.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        return ResultUtils.success(preOrder);
    }

    /**
     * 创建预交易
     * @param createOrderCommand
     * @return
     */
    private Result<CreateOrderDTO> preTransaction(CreateOrderCommand createOrderCommand) {
        // Inserts the order first, so the channel receives an order number that already exists in
        // the sharded table.
        OrderPayWithBLOBs orderPayWithBLOBs = createOrderPayAndPushEvent(createOrderCommand);
        // 创建预交易，获取交易号
        PayTransactionCommand payTransactionCommand = new PayTransactionCommand();
        // Pay type and entry come from the stored row, which copied them from the request at
        // creation. Amount, auth code, payer and goods data come straight from the request.
        payTransactionCommand.setPayType(orderPayWithBLOBs.getPayType());
        payTransactionCommand.setPayEntry(orderPayWithBLOBs.getPayEntry());
        payTransactionCommand.setBusinessDesc(BusinessDesc.PAY);
        payTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
        payTransactionCommand.setBody(orderPayWithBLOBs.getBody());
        payTransactionCommand.setAuthCode(createOrderCommand.getAuthCode());
        payTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        payTransactionCommand.setTransactionFee(createOrderCommand.getTransactionFee());
        payTransactionCommand.setSpbillCreateIp(createOrderCommand.getSpbillCreateIp());
        payTransactionCommand.setPayerId(createOrderCommand.getPayerId());
        payTransactionCommand.setGoodsTag(createOrderCommand.getGoodsTag());
        payTransactionCommand.setDetail(createOrderCommand.getDetail());
        payTransactionCommand.setAttach(createOrderCommand.getAttach());
        Result<PreTransaction> preTransactionResult = payTransactionInterface.preTransaction(payTransactionCommand);
        if (preTransactionResult == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        // A channel failure keeps the channel's own error code. The inserted NOT_PAID row stays in
        // place, because nothing here removes it.
        if (!preTransactionResult.isSuccess()) {
            throw new PayOrderException(preTransactionResult.getErrCode(), preTransactionResult.getErrMsg());
        }
        PreTransaction preTransaction = preTransactionResult.getData();
        if (preTransaction == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        PreOrder preOrder = new PreOrder();
        BeanUtils.copyProperties(createOrderCommand, preOrder);
        preOrder.setOrderId(orderPayWithBLOBs.getId());
        preOrder.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        preOrder.setOrderTime(DateFormatUtils.format(orderPayWithBLOBs.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        preOrder.setTransactionNumber(preTransaction.getTransactionNumber());
        // Caches the transaction number with the order's creation time. Later lookups by
        // transaction number can then find the sharded table that holds this order.
        orderCacheUtils.setWithTransactionNumber(preTransaction.getTransactionNumber(), orderPayWithBLOBs.getCreateTime());
        return ResultUtils.success(preOrder);
    }

    /**
     * Re-queries the channel for an order, refreshes all of its refunds, works out the new status,
     * writes it and returns the merged view. The channel query runs first, so a channel failure
     * throws before any local change is made.
     */
    @Override
    public Result<RefreshDTO> refreshOrder(@Valid @RequestBody RefreshCommand refreshCommand) {
        // 获取数据
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(refreshCommand.getOrderId(), refreshCommand.getOrderNumber(), refreshCommand.getMerchantId());
        if (orderPayWithBLOBs == null) {
            throw new PayOrderException("【查询失败】获取数据出现异常，未查询到订单");
        }

        RefreshTransactionCommand refreshTransactionCommand = new RefreshTransactionCommand();
        refreshTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
        refreshTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());

        RefreshTransactionDTO refreshTransactionDTO = doRefreshOrder(refreshTransactionCommand);

        // 判断存在退款数据，存在退款计算订单状态，不存在退款取支付平台订单状态
        int beforeRefreshStatus = 0;
        // A null stored status is taken as 0 for the before/after comparison that decides which
        // events are sent.
        if (orderPayWithBLOBs.getStatus() != null) {
            beforeRefreshStatus = orderPayWithBLOBs.getStatus();
        }

        // 查询退款金额
        BigDecimal refundTotalAmount = getRefundTotalAmount(orderPayWithBLOBs.getId(), orderPayWithBLOBs.getCreateTime(), true);
        OrderStatus afterRefreshStatus;
        // Refunds take precedence over the channel trade state. With a transaction amount of 100
        // and refunds of 100 the status is REFUNDED, and with refunds of 40 it is
        // PARTIAL_REFUNDED. Only when no refund is SUCCESS or PROCESSING does the channel trade
        // state, mapped by name, decide the status.
        if (refundTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            afterRefreshStatus = getStatusByAmountAndRefundAmount(orderPayWithBLOBs.getTransactionAmount(),
                    refundTotalAmount);
        } else {
            afterRefreshStatus = OrderStatus.getByName(refreshTransactionDTO.getTradeState());
        }
        // A transition outside the allowed table is only logged to ERROR_STATUS; the update below
        // still runs with the new status.
        if (!validPayStatusBeforeOperation(OrderStatus.getByCode(orderPayWithBLOBs.getStatus()), afterRefreshStatus)) {
            // 目前只做日志，不做任何处理
            LOG_ERROR_STATUS.error("【刷新订单】订单状态异常，刷新前状态：{}，刷新后状态：{}，更新数据对象：{}，目前只做了日志输出未做处理",
                    orderPayWithBLOBs.getStatus(), afterRefreshStatus.getCode(), JSON.toJSONString(orderPayWithBLOBs));
        }
        // Writes the channel amounts, the status and the pay time, then sends a sync event if the
        // status changed and a success event if the order moved from an unpaid state into a paid
        // one.
        updateOrderPayAndPushEventAfterRefresh(beforeRefreshStatus, afterRefreshStatus, refreshTransactionDTO, orderPayWithBLOBs);

        // The response is filled after the update, so status and amounts show the refreshed row.
        // Payer and channel id are taken from the channel answer, which is not stored on the row.
        RefreshDTO refreshDTO = new RefreshDTO();
        BeanUtils.copyProperties(refreshCommand, refreshDTO);
        refreshDTO.setOrderId(orderPayWithBLOBs.getId());
        refreshDTO.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        refreshDTO.setTransactionAmount(orderPayWithBLOBs.getTransactionAmount());
        refreshDTO.setDiscountAmount(orderPayWithBLOBs.getDiscount());
        refreshDTO.setRealPayAmount(orderPayWithBLOBs.getRealPayAmount());
        refreshDTO.setPaidInAmount(orderPayWithBLOBs.getPaidInAmount());
        refreshDTO.setStatus(orderPayWithBLOBs.getStatus());
        refreshDTO.setOrderTime(formatStringByDate(orderPayWithBLOBs.getCreateTime()));
        if (orderPayWithBLOBs.getPayTime() != null) {
            refreshDTO.setPayTime(formatStringByDate(orderPayWithBLOBs.getPayTime()));
        }
        refreshDTO.setPayType(orderPayWithBLOBs.getPayType());
        refreshDTO.setPayEntry(orderPayWithBLOBs.getPayEntry());
        refreshDTO.setPayTerminal(orderPayWithBLOBs.getPayTerminal());
        refreshDTO.setQrcodeId(orderPayWithBLOBs.getQrcodeId());
        refreshDTO.setStoreId(orderPayWithBLOBs.getStoreId());
        refreshDTO.setStoreUserId(orderPayWithBLOBs.getStoreUserId());
        refreshDTO.setBody(orderPayWithBLOBs.getBody());
        refreshDTO.setTotalFee(orderPayWithBLOBs.getAmount());
        refreshDTO.setPayerId(refreshTransactionDTO.getPayerId());
        refreshDTO.setDetail(orderPayWithBLOBs.getDetail());
        refreshDTO.setAttach(orderPayWithBLOBs.getAttach());
        refreshDTO.setNote(orderPayWithBLOBs.getNote());
        refreshDTO.setPayChannelId(refreshTransactionDTO.getPayChannelId());
        // Only the sum of SUCCESS and PROCESSING refunds, as counted in getRefundTotalAmount.
        refreshDTO.setRefundAmount(refundTotalAmount);
        refreshDTO.setOutOrderNumber(orderPayWithBLOBs.getOutOrderNumber());
        refreshDTO.setAppid(orderPayWithBLOBs.getAppid());

        return ResultUtils.success(refreshDTO);
    }

    /**
     * 刷新平台订单
     * @param refreshTransactionCommand
     */
    private RefreshTransactionDTO doRefreshOrder(RefreshTransactionCommand refreshTransactionCommand) {
        // Turns the three failure shapes into exceptions: no response, an unsuccessful response
        // (with the channel's code and message), and a response without data. Callers receive only
        // a non-null DTO.
        Result<RefreshTransactionDTO> refreshTransactionDTOResponse = payTransactionInterface.refresh(refreshTransactionCommand);
        if (refreshTransactionDTOResponse == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        if (!refreshTransactionDTOResponse.isSuccess()) {
            throw new PayOrderException(refreshTransactionDTOResponse.getErrCode(), refreshTransactionDTOResponse.getErrMsg());
        }
        RefreshTransactionDTO refreshTransactionDTO = refreshTransactionDTOResponse.getData();
        if (refreshTransactionDTO == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        return refreshTransactionDTO;
    }

    /**
     * Creates a refund against an order. It checks outside refund number uniqueness and the refund
     * ceiling, inserts the refund row, calls the channel, records the outcome and finally
     * recomputes the parent order's status from the new refund total.
     */
    public Result<CreateRefundDTO> createRefundOrder(@Valid @RequestBody CreateRefundOrderCommand createRefundOrderCommand) {
        // 外部退款订单号必须唯一
        if (StringUtils.isNotBlank(createRefundOrderCommand.getOutRefundNumber())) {
            // The duplicate check runs only for a non-blank outside refund number and is scoped to
            // the merchant.
            CamelResponse<RefundOrderInfoDTO> refundOrderInfoDTOCamelResponse = searchOrderInterface.searchRefundOrderInfo(
                    createRefundOrderCommand.getMerchantId(), createRefundOrderCommand.getOutRefundNumber());
            if (!refundOrderInfoDTOCamelResponse.isSuccess()) {
                throw new BaseException("获取退款订单数据异常");
            }
            RefundOrderInfoDTO refundOrderInfoDTO = refundOrderInfoDTOCamelResponse.getData();
            if (refundOrderInfoDTO != null) {
                throw new BaseException("080000", "退款单号重复，请更换退款单号");
            }
        }
        // 获取订单
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(
                createRefundOrderCommand.getOrderId(), createRefundOrderCommand.getOrderNumber(), createRefundOrderCommand.getMerchantId());

        // isRefresh is false here, so stored refund statuses are summed without querying the
        // channel.
        BigDecimal refundTotalAmount = getRefundTotalAmount(orderPayWithBLOBs.getId(), orderPayWithBLOBs.getCreateTime(), false);
        // 退款总金额 = 已有退款总金额 + 当前退款订单金额
        refundTotalAmount = refundTotalAmount.add(createRefundOrderCommand.getRefundFee());
        // The ceiling is the transaction amount. For a transaction of 100 with 60 already
        // refunded, a request of 50 makes 110 and is rejected, while a request of 40 makes exactly
        // 100 and passes.
        if(orderPayWithBLOBs.getTransactionAmount().compareTo(refundTotalAmount)<0){
            throw new BaseException("080000", "退款总金额不可大于交易金额");
        }

        // The refund row is inserted with CHANGE status before the channel call. The refund number
        // sent to the channel therefore already exists, and its creation sync event has been
        // published.
        OrderRefund orderRefund = createOrderRefundAndPushEvent(createRefundOrderCommand, orderPayWithBLOBs);

        RefundTransactionCommand refundTransactionCommand = new RefundTransactionCommand();
        refundTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
        refundTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        refundTransactionCommand.setRefundNumber(orderRefund.getRefundOrderNumber());
        refundTransactionCommand.setRefundDesc(createRefundOrderCommand.getRefundDesc());
        // transactionFee is filled from the order's total amount, while refundFee is the requested
        // refund.
        refundTransactionCommand.setTransactionFee(orderPayWithBLOBs.getAmount());
        refundTransactionCommand.setRefundFee(createRefundOrderCommand.getRefundFee());

        Result<RefundTransactionDTO> refundTransactionDTOResponse = payTransactionInterface.refund(refundTransactionCommand);

        log.info(JSON.toJSONString(refundTransactionDTOResponse));

        if (refundTransactionDTOResponse == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        // A failed or empty channel answer throws and leaves the inserted refund row in CHANGE
        // status.
        if (!refundTransactionDTOResponse.isSuccess()) {
            throw new PayOrderException(refundTransactionDTOResponse.getErrCode(), refundTransactionDTOResponse.getErrMsg());
        }
        RefundTransactionDTO refundTransactionDTO = refundTransactionDTOResponse.getData();
        if (refundTransactionDTO == null) {
            throw new PayOrderException("支付通道未返回信息");
        }
        // PROCESSING and SUCCESS both count as accepted. Any other refund status goes to the
        // failed handler, which always throws, so the code after this block runs only for accepted
        // refunds.
        if (!RefundStatus.PROCESSING.getName().equals(refundTransactionDTO.getRefundStatus()) &&
                !RefundStatus.SUCCESS.getName().equals(refundTransactionDTO.getRefundStatus())) {
            updateOrderRefundFailedAndPushEvent(orderPayWithBLOBs, orderRefund, refundTransactionDTO);
        } else {
            updateOrderRefundSuccessAndPushEvent(orderPayWithBLOBs, orderRefund, refundTransactionDTO);
        }

        CreateRefundDTO createRefundDTO = new CreateRefundDTO();
        BeanUtils.copyProperties(refundTransactionCommand,orderRefund);
        // The response carries the refund row's id, number, refund time and status after the
        // success update, which sets the status to SUCCESS.
        createRefundDTO.setRefundId(orderRefund.getId());
        createRefundDTO.setRefundNumber(orderRefund.getRefundOrderNumber());
        createRefundDTO.setRefundOrderTime(formatStringByDate(orderRefund.getRefundTime()));
        createRefundDTO.setRefundStatus(orderRefund.getStatus());

        // refundTotalAmount already includes this refund. For a transaction of 100, refunds of 60
        // + 40 give REFUNDED, and 60 + 20 gives PARTIAL_REFUNDED. The order row is then written
        // and synced.
        OrderStatus orderStatusAfterRefund = getStatusByAmountAndRefundAmount(orderPayWithBLOBs.getTransactionAmount(),
                refundTotalAmount);
        updateOrderPayAndPushEventAfterRefund(orderStatusAfterRefund, orderPayWithBLOBs);

        return ResultUtils.success(createRefundDTO);
    }

    /**
     * Loads a refund by id or number for the merchant, re-queries it against the channel, and
     * returns its current state.
     */
    public Result<RefreshRefundDTO> refreshRefund(@Valid @RequestBody RefreshRefundCommand refreshRefundCommand) {
        // 获取退款订单信息
        OrderRefund orderRefund = getAutoOrderRefundByRefundIdOrRefundNumber(refreshRefundCommand.getRefundId(), refreshRefundCommand.getRefundNumber(), refreshRefundCommand.getMerchantId());

        // 根据平台退款订单进行查询
        doRefreshRefund(orderRefund);

        // doRefreshRefund changes orderRefund in place, so the fields read below show the
        // refreshed values. If the refresh failed, the error was logged and swallowed, and the
        // values are the ones loaded from the table.
        RefreshRefundDTO refreshRefundDTO = new RefreshRefundDTO();
        BeanUtils.copyProperties(refreshRefundCommand, refreshRefundDTO);
        refreshRefundDTO.setRefundStatus(orderRefund.getStatus());
        // When the stored creation time is null the refund order time is left unset.
        if (orderRefund.getCreateTime() != null) {
            refreshRefundDTO.setRefundOrderTime(DateFormatUtils.format(orderRefund.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        refreshRefundDTO.setRefundId(orderRefund.getId());
        refreshRefundDTO.setRefundNumber(orderRefund.getRefundOrderNumber());
        refreshRefundDTO.setOutRefundNumber(orderRefund.getOutRefundNumber());
        refreshRefundDTO.setAppid(orderRefund.getAppid());
        return ResultUtils.success(refreshRefundDTO);
    }

    /**
     * Returns the stored order row copied property by property into the DTO. Nothing is asked of
     * the channel, so the status is whatever was last written.
     */
    public Result<SearchOrderInfoDTO> search(@Valid @RequestBody SearchOrderInfoCommand searchOrderInfoCommand) {
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(searchOrderInfoCommand.getOrderId(), searchOrderInfoCommand.getOrderNumber(), searchOrderInfoCommand.getMerchantId());
        SearchOrderInfoDTO searchOrderInfoDTO = new SearchOrderInfoDTO();
        BeanUtils.copyProperties(orderPayWithBLOBs, searchOrderInfoDTO);
        return ResultUtils.success(searchOrderInfoDTO);
    }

    /**
     * Handles the channel's asynchronous payment notice. Only a PAID notice for an order that is
     * not yet paid and not refunded changes anything; every other case returns after logging or
     * throws on a lookup inconsistency.
     */
    @Override
    public void callback(@RequestBody String jsonStr) {
        log.info("回调通知结果，{}", JSON.toJSONString(jsonStr));
        // A null body is logged and dropped without an exception, so the sender sees a normal
        // completion.
        if (jsonStr == null) {
            log.error("回调通知结果null");
            return;
        }
        TransactionCallbackDTO transactionCallbackDTO = JSON.parseObject(jsonStr, TransactionCallbackDTO.class);
        if (transactionCallbackDTO == null) {
            log.error("回调通知结果null");
            return;
        }
        // checkNull is false: a number with no route gives null instead of an exception, and the
        // notice is ignored with a warning.
        String tableName = getTableNameByOrderNumber(transactionCallbackDTO.getOrderNumber(), ORDER_PAY, transactionCallbackDTO.getMerchantId(), false);
        if(tableName == null){
            log.warn("根据订单号为查询到订单信息，可能为其他平台产生订单，回调通知时无法查询订单信息导致");
            return;
        }
        OrderPayExample orderPayExample = new OrderPayExample(tableName);
        orderPayExample.createCriteria().andOrderNumberEqualTo(transactionCallbackDTO.getOrderNumber());
        List<OrderPayWithBLOBs> orderPayWithBLOBsList = orderPayDalMapper.selectByExampleWithBLOBs(orderPayExample);
        // Zero rows or more than one row for the number throws, since the notice cannot be matched
        // to a single order.
        if(orderPayWithBLOBsList.size() == 0){
            throw new PayOrderException("【查询失败】获取数据出现异常");
        } else if (orderPayWithBLOBsList.size() > 1){
            throw new PayOrderException("【查询失败】获取数据出现异常，订单号重复，无法查询具体订单信息");
        }
        OrderPayWithBLOBs orderPayWithBLOBs = orderPayWithBLOBsList.get(0);
        if (orderPayWithBLOBs == null) {
            log.error("根据回调通知结果未查询到数据，{}", JSON.toJSONString(transactionCallbackDTO));
            return;
        }
        // 非支付成功不处理
        if (!OrderStatus.PAID.getName().equals(transactionCallbackDTO.getTradeState())) {
            // Any trade state other than PAID is logged and ignored; failures and closures are not
            // written from callbacks.
            LOG_ERROR_STATUS.error("非支付成功状态不处理");
            return;
        }
        // 已为支付成功状态
        if (OrderStatus.getByCode(orderPayWithBLOBs.getStatus()).equals(OrderStatus.PAID)) {
            // A repeated PAID notice for an order already PAID returns here, so each order
            // produces one pay success event from callbacks.
            LOG_ERROR_STATUS.error("接收到支付成功回调通知，该订单已是支付成功状态");
            return;
        }

        // 支付状态校验
        if (!validPayStatusBeforeOperation(OrderStatus.getByCode(orderPayWithBLOBs.getStatus()),
                OrderStatus.PAID)) {
            // With PAID as the target, the transition table refuses only PARTIAL_REFUNDED and
            // REFUNDED at this point, since a PAID order has already returned above.
            LOG_ERROR_STATUS.error("已退款订单，接收到支付成功回调通知，检查回调逻辑是否正常");
            return;
        }

        // Channel amounts replace stored ones only when present in the notice.
        if (transactionCallbackDTO.getPaidInAmount() != null) {
            orderPayWithBLOBs.setPaidInAmount(transactionCallbackDTO.getPaidInAmount());
        }
        if (transactionCallbackDTO.getRealPayAmount() != null) {
            orderPayWithBLOBs.setRealPayAmount(transactionCallbackDTO.getRealPayAmount());
        }
        if (transactionCallbackDTO.getDiscountAmount() != null) {
            orderPayWithBLOBs.setDiscount(transactionCallbackDTO.getDiscountAmount());
        }
        orderPayWithBLOBs.setStatus((byte) OrderStatus.PAID.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        // The pay time is taken from the local clock at the moment the notice is handled.
        orderPayWithBLOBs.setPayTime(new Date());
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        // Events are sent after the row is written, using the channel id from the notice.
        pushPaySyncES(transactionCallbackDTO.getPayChannelId(), orderPayWithBLOBs);
        pushPaySuccess(transactionCallbackDTO.getPayChannelId(), orderPayWithBLOBs);
    }

    /**
     * Applies a reconciliation bill line to a stored order or refund. A blank refund number
     * selects the order branch and a non-blank one selects the refund branch. In either branch, a
     * line that matches the stored status is a no-op.
     */
    @Override
    public void orderBill(@RequestBody String bill) {
        // Missing or unparsable input throws PayTransactionException instead of being silently
        // dropped as in callback.
        if (bill == null) {
            throw new PayTransactionException("NPE异常");
        }
        TransactionBillDTO transactionBillDTO = JSON.parseObject(bill, TransactionBillDTO.class);
        if (transactionBillDTO == null) {
            throw new PayTransactionException("NPE异常");
        }
        // 订单
        if (StringUtils.isBlank(transactionBillDTO.getRefundNumber())) {
            // As in callback, a missing route gives null and the line is skipped with a warning.
            String tableName = getTableNameByOrderNumber(transactionBillDTO.getOrderNumber(), ORDER_PAY, transactionBillDTO.getMerchantId(), false);
            if (tableName == null) {
                log.warn("根据订单号为查询到订单信息，可能为其他平台产生订单，对账时无法查询订单信息导致");
                return;
            }
            OrderPayExample orderPayExample = new OrderPayExample(tableName);
            orderPayExample.createCriteria().andOrderNumberEqualTo(transactionBillDTO.getOrderNumber());
            List<OrderPayWithBLOBs> orderPayWithBLOBsList = orderPayDalMapper.selectByExampleWithBLOBs(orderPayExample);
            if(orderPayWithBLOBsList.size() == 0){
                throw new PayOrderException("【查询失败】获取数据出现异常");
            } else if(orderPayWithBLOBsList.size() > 1){
                throw new PayOrderException("【查询失败】获取数据出现异常，订单号重复，无法查询具体订单信息");
            }
            OrderPayWithBLOBs orderPayWithBLOBs = orderPayWithBLOBsList.get(0);
            // Snapshot taken before any change, so the audit row can hold the order as it was
            // before the bill.
            String old = JSON.toJSONString(orderPayWithBLOBs);
            OrderStatus orderStatus = OrderStatus.getByName(transactionBillDTO.getTradeState());
            BigDecimal refundTotalAmount = getRefundTotalAmount(orderPayWithBLOBs.getId(), orderPayWithBLOBs.getCreateTime(), false);
            // Refunds take precedence over the bill's trade state. An order with 30 of 100
            // refunded is set to PARTIAL_REFUNDED even if the bill reports it as paid.
            if (refundTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
                orderStatus = getStatusByAmountAndRefundAmount(orderPayWithBLOBs.getTransactionAmount(),
                        refundTotalAmount);
            }
            // An unchanged status writes nothing, adds no audit row and sends no event, so running
            // the same bill twice has no further effect.
            if (orderStatus.getCode() == orderPayWithBLOBs.getStatus()) {
                return;
            }
            // Sets the status and a pay time parsed from the bill end time (null if missing or
            // unparsable), then sends the sync event and, for PAID, a pay success event.
            updateOrderPayAndPushEventAfterBill(orderStatus, transactionBillDTO, orderPayWithBLOBs);

            // Audit row of type 1 holding the order JSON before and after the bill was applied.
            AutoOrderCheckingWithBLOBs autoOrderCheckingWithBLOBs = new AutoOrderCheckingWithBLOBs();
            autoOrderCheckingWithBLOBs.setOrderId(orderPayWithBLOBs.getId());
            autoOrderCheckingWithBLOBs.setPayOrderJson(old);
            autoOrderCheckingWithBLOBs.setModifyOrderJson(JSON.toJSONString(orderPayWithBLOBs));
            autoOrderCheckingWithBLOBs.setCreateTime(new Date());
            autoOrderCheckingWithBLOBs.setUpdateTime(new Date());
            autoOrderCheckingWithBLOBs.setType((byte) 1);
            autoOrderCheckingMapper.insertSelective(autoOrderCheckingWithBLOBs);

        // 退款记录
        } else if (StringUtils.isNotBlank(transactionBillDTO.getRefundNumber())) {
            // Unlike the order branch, this route lookup throws IllegalArgumentException when no
            // route exists for the refund number.
            String tableName = getTableNameByRefundOrderNumber(transactionBillDTO.getRefundNumber(), ORDER_REFUND, transactionBillDTO.getMerchantId());
            if (tableName == null) {
                log.warn("根据订单号为查询到订单信息，可能为其他平台产生订单，对账时无法查询订单信息导致");
                return;
            }
            OrderRefundExample orderRefundExample = new OrderRefundExample(tableName);
            orderRefundExample.createCriteria().andRefundOrderNumberEqualTo(transactionBillDTO.getRefundNumber());
            List<OrderRefund> orderRefundList = orderRefundDalMapper.selectByExample(orderRefundExample);
            if (orderRefundList.size() == 0) {
                throw new PayOrderException("【退款查询失败】未查询到退款信息");
            } else if (orderRefundList.size() > 1) {
                throw new PayOrderException("【退款查询失败】获取数据出现异常，退款单号重复，无法查询具体退款信息");
            }
            OrderRefund orderRefund = orderRefundList.get(0);
            // The refund status from the bill is compared by code with the stored one, and an
            // equal value returns without writing.
            RefundStatus refundStatus = RefundStatus.getByName(transactionBillDTO.getRefundState());
            if (refundStatus.getCode() == orderRefund.getStatus()) {
                return;
            }
            // Writes the refund status and a refund time from the bill end time, then sends only a
            // sync event.
            updateOrderRefundAndPushEventAfterBill(refundStatus, transactionBillDTO, orderRefund);
        } else {
            log.error("不可思议的问题，退款单空和非空都判断了，这样都能进来，这个参数赋值实在太意外了");
            return;
        }
    }

    /**
     * Looks the order up by id only, since the number is passed as null; a command without an
     * order id fails with the admin-contact error.
     */
    public Result editNote(@Valid @RequestBody EditNoteCommand editNoteCommand) {
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(editNoteCommand.getOrderId(), null, editNoteCommand.getMerchantId());
        orderPayWithBLOBs.setNote(editNoteCommand.getNote());
        // The changed note is written and synced, with no status event.
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        pushPaySyncES(null, orderPayWithBLOBs);
        return ResultUtils.success();
    }

    /**
     * Same flow and checks as createOrder, including the outside number duplicate check and the
     * mode dispatch.
     */
    public Result<CreateOrderDTO> createPosOrder(@Valid @RequestBody CreateOrderCommand createOrderCommand) {
        return createOrder(createOrderCommand);
    }

    /**
     * Applies a status reported from a POS terminal. The transition is validated first, then
     * amounts, status and pay time are written, and events are sent.
     */
    public Result updatePosOrder(@Valid @RequestBody PosUpdateOrderCommand posUpdateOrderCommand) {
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(posUpdateOrderCommand.getOrderId(),
                posUpdateOrderCommand.getOrderNumber(), posUpdateOrderCommand.getMerchantId());
        OrderStatus beforeStatus = OrderStatus.getByCode(orderPayWithBLOBs.getStatus());
        OrderStatus orderStatus = OrderStatus.getByName(posUpdateOrderCommand.getTradeState());
        // 支付状态校验
        if (!validPayStatusBeforeOperation(beforeStatus, orderStatus)) {
            // An invalid transition such as REFUNDED to PAID, or PARTIAL_REFUNDED to PAID, throws
            // before anything is changed.
            throw new PayOrderException("订单状态异常，不可变更为" + orderStatus.getName());
        }

        if (posUpdateOrderCommand.getPaidInAmount() != null) {
            orderPayWithBLOBs.setPaidInAmount(posUpdateOrderCommand.getPaidInAmount());
        }
        if (posUpdateOrderCommand.getRealPayAmount() != null) {
            orderPayWithBLOBs.setRealPayAmount(posUpdateOrderCommand.getRealPayAmount());
        }
        if (posUpdateOrderCommand.getDiscountAmount() != null) {
            orderPayWithBLOBs.setDiscount(posUpdateOrderCommand.getDiscountAmount());
        }
        orderPayWithBLOBs.setStatus((byte) orderStatus.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        // For PAID the terminal's pay time is used; when it is missing or not in yyyy-MM-dd
        // HH:mm:ss format the current time is used instead.
        if (OrderStatus.PAID.equals(orderStatus)) {
            Date payTime = parseDateByString(posUpdateOrderCommand.getPayTime());
            orderPayWithBLOBs.setPayTime(payTime != null ? payTime : new Date());
        }
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        // The sync event is always sent. The pay success event is sent only on first entry into
        // PAID: NOT_PAID to PAID sends it, PAID to PAID does not.
        pushPaySyncES(null, orderPayWithBLOBs);
        if (!OrderStatus.PAID.equals(beforeStatus) && OrderStatus.PAID.equals(orderStatus)) {
            pushPaySuccess(null, orderPayWithBLOBs);
        }
        return ResultUtils.success();
    }

    /**
     * 支付操作
     * @param payType
     * @param payEntry
     * @param createOrderCommand
     * @return
     */
    private Result doPay(PayType payType, byte payEntry, CreateOrderCommand createOrderCommand, OrderPayWithBLOBs orderPayWithBLOBs) {
        // Builds the channel pay command from the stored row (merchant, body, order number) and
        // the request (auth code, fee, payer and sub-app ids, goods data). It returns the raw
        // Result so the caller can cast the data to the type that fits the pay type.
        PayTransactionCommand payTransactionCommand = new PayTransactionCommand();
        payTransactionCommand.setPayType((byte) payType.getCode());
        payTransactionCommand.setPayEntry(payEntry);
        payTransactionCommand.setBusinessDesc(BusinessDesc.PAY);
        payTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
        payTransactionCommand.setBody(orderPayWithBLOBs.getBody());
        payTransactionCommand.setAuthCode(createOrderCommand.getAuthCode());
        payTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        payTransactionCommand.setTransactionFee(createOrderCommand.getTransactionFee());
        payTransactionCommand.setSpbillCreateIp(createOrderCommand.getSpbillCreateIp());
        payTransactionCommand.setPayerId(createOrderCommand.getPayerId());
        payTransactionCommand.setSubOpenId(createOrderCommand.getSubOpenId());
        payTransactionCommand.setSubAppid(createOrderCommand.getSubAppid());
        payTransactionCommand.setGoodsTag(createOrderCommand.getGoodsTag());
        payTransactionCommand.setDetail(createOrderCommand.getDetail());
        payTransactionCommand.setAttach(createOrderCommand.getAttach());
        // B2C goes to micropay and C2B to unifiedPay. The callers cast the returned data to
        // MicropayTransaction or UnifiedOrderTransaction according to the same choice.
        if (PayType.B2C.equals(payType)) {
            return payTransactionInterface.micropay(payTransactionCommand);
        } else if (PayType.C2B.equals(payType)) {
            return payTransactionInterface.unifiedPay(payTransactionCommand);
        } else {
            throw new PayOrderException("不支持此交易方式");
        }
    }

    /**
     * 刷新退款订单
     * @param orderRefund 退款订单信息
     */
    private void doRefreshRefund(OrderRefund orderRefund) {
        // The parent order is loaded outside the try block, so a failure to find it propagates to
        // the caller instead of being logged.
        OrderPayWithBLOBs orderPayWithBLOBs = getAutoOrderPayByOrderIdOrOrderNumber(orderRefund.getOrderId(), null, orderRefund.getMerchantId());
        RefundRefreshTransactionCommand refundRefreshTransactionCommand = new RefundRefreshTransactionCommand();
        refundRefreshTransactionCommand.setMerchantId(orderRefund.getMerchantId());
        refundRefreshTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        refundRefreshTransactionCommand.setRefundNumber(orderRefund.getRefundOrderNumber());

        try {
            // The channel call and the status update are inside the try. A BaseException from
            // either is caught below, and the refund keeps its loaded values.
            Result<RefundRefreshTransactionDTO> refundRefreshTransactionDTOResponse = payTransactionInterface.refundRefresh(refundRefreshTransactionCommand);
            if (refundRefreshTransactionDTOResponse == null) {
                throw new PayOrderException("支付通道未返回信息");
            }
            if (!refundRefreshTransactionDTOResponse.isSuccess()) {
                throw new PayOrderException(refundRefreshTransactionDTOResponse.getErrCode(), refundRefreshTransactionDTOResponse.getErrMsg());
            }
            RefundRefreshTransactionDTO refundRefreshTransactionDTO = refundRefreshTransactionDTOResponse.getData();
            if (refundRefreshTransactionDTO == null) {
                throw new PayOrderException("支付通道未返回信息");
            }

            int beforeRefreshStatus = 0;
            if (orderRefund.getStatus() != null) {
                beforeRefreshStatus = orderRefund.getStatus();
            }
            boolean beforeRefreshIsNotRefund = false;
            // CHANGE and REFUNDCLOSE count as not refunded before the refresh.
            if (RefundStatus.CHANGE.getCode() == beforeRefreshStatus || RefundStatus.REFUNDCLOSE.getCode() == beforeRefreshStatus) {
                beforeRefreshIsNotRefund = true;
            }

            RefundStatus refundStateMappingStatus = RefundStatus.getByName(refundRefreshTransactionDTO.getRefundState());
            int afterRefreshStatus = refundStateMappingStatus.getCode();
            boolean afterRefreshIsRefund = false;
            // SUCCESS and PROCESSING count as refunded after the refresh, the same two states that
            // getRefundTotalAmount sums.
            if (RefundStatus.SUCCESS.getCode() == afterRefreshStatus || RefundStatus.PROCESSING.getCode() == afterRefreshStatus) {
                afterRefreshIsRefund = true;
            }
            // 刷新前未退款，刷新后已退款
            if (beforeRefreshIsNotRefund && afterRefreshIsRefund) {
                // Only a move from not refunded to refunded, such as CHANGE to PROCESSING, sends
                // sync and refund success events. Every other change, such as SUCCESS to SUCCESS
                // or PROCESSING to CHANGE, is written to the table without events.
                updateOrderRefundSuccessAndPushEventAfterRefresh(orderPayWithBLOBs, afterRefreshStatus, refundRefreshTransactionDTO, orderRefund);
            } else {
                updateOrderRefundAfterRefresh(afterRefreshStatus, refundRefreshTransactionDTO, orderRefund);
            }
        } catch (BaseException e) {
            // Errors are logged and swallowed so callers continue: refreshRefund returns the
            // loaded state and getRefundTotalAmount sums the stored status.
            log.error("退款查询失败，失败原因：" + e.getErrMessage());
        }
    }

    /**
     * Inserts a NOT_PAID order into the table that the route service picks for the current time.
     * The order number is registered in the route cache, and the initial sync event is sent.
     */
    private OrderPayWithBLOBs createOrderPayAndPushEvent(CreateOrderCommand createOrderCommand) {
        Date orderDate = new Date();
        // The routing time is formatted with the same pattern that getRuleRecordNameByDate
        // receives elsewhere.
        String tableName = getTableNameByDate(DateFormatUtils.format(orderDate, "yyyy-MM-dd HH:mm:ss"), ORDER_PAY);
        OrderPayWithBLOBs orderPayWithBLOBs = new OrderPayWithBLOBs(tableName);
        orderPayWithBLOBs.setMerchantId(createOrderCommand.getMerchantId());
        orderPayWithBLOBs.setStoreId(createOrderCommand.getStoreId());
        orderPayWithBLOBs.setMerchantUserId(createOrderCommand.getMerchantUserId());
        orderPayWithBLOBs.setStoreUserId(createOrderCommand.getStoreUserId());
        orderPayWithBLOBs.setQrcodeId(createOrderCommand.getQrcodeId());
        orderPayWithBLOBs.setPayType(createOrderCommand.getPayType());
        orderPayWithBLOBs.setPayEntry(createOrderCommand.getPayEntry());
        orderPayWithBLOBs.setPayTerminal(createOrderCommand.getPayTerminal());
        // Uniqueness of the generated number is checked only inside the chosen table.
        orderPayWithBLOBs.setOrderNumber(createOrderNumber(tableName, orderDate));
        orderPayWithBLOBs.setStatus((byte) OrderStatus.NOT_PAID.getCode());
        orderPayWithBLOBs.setAmount(createOrderCommand.getTotalFee());
        orderPayWithBLOBs.setTransactionAmount(createOrderCommand.getTransactionFee());
        // Discount, real pay and paid-in amounts start at zero and are replaced later by channel
        // results, callbacks, bills or POS updates.
        orderPayWithBLOBs.setDiscount(new BigDecimal(0));
        orderPayWithBLOBs.setRealPayAmount(new BigDecimal(0));
        orderPayWithBLOBs.setPaidInAmount(new BigDecimal(0));
        orderPayWithBLOBs.setPayTime(null);
        orderPayWithBLOBs.setBody(createOrderCommand.getBody());
        orderPayWithBLOBs.setDetail(createOrderCommand.getDetail());
        orderPayWithBLOBs.setAttach(createOrderCommand.getAttach());
        orderPayWithBLOBs.setNote(createOrderCommand.getNote());
        orderPayWithBLOBs.setCreateTime(new Date());
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayWithBLOBs.setOutOrderNumber(createOrderCommand.getOutOrderNumber());
        orderPayWithBLOBs.setAppid(createOrderCommand.getAppid());

        orderPayDalMapper.insertSelective(orderPayWithBLOBs);
        // Registers the merchant and order number with the routing time, so that a later lookup by
        // order number can find this table.
        orderCacheUtils.setWithOrderNumber(orderPayWithBLOBs.getMerchantId(), orderPayWithBLOBs.getOrderNumber(), orderDate);
        pushPaySyncES(null, orderPayWithBLOBs);
        return orderPayWithBLOBs;
    }

    /**
     * 校验操作前的支付状态变更
     * @param beforeStatus 前状态
     * @param orderStatus 状态
     * @return 是否可以变更
     */
    private boolean validPayStatusBeforeOperation(OrderStatus beforeStatus, OrderStatus orderStatus) {
        // Allowed transitions: PAID may stay PAID or become REFUNDED or PARTIAL_REFUNDED,
        // PARTIAL_REFUNDED may become only itself or REFUNDED, and REFUNDED may only stay
        // REFUNDED. Any other starting status may move to any target.
        switch (beforeStatus) {
            case PAID:
                if (OrderStatus.PAID.equals(orderStatus) ||
                        OrderStatus.REFUNDED.equals(orderStatus) ||
                        OrderStatus.PARTIAL_REFUNDED.equals(orderStatus)) {
                    return true;
                } else {
                    return false;
                }
            case PARTIAL_REFUNDED:
                if (OrderStatus.PARTIAL_REFUNDED.equals(orderStatus) || OrderStatus.REFUNDED.equals(orderStatus)) {
                    return true;
                }
                return false;
            case REFUNDED:
                if (OrderStatus.REFUNDED.equals(orderStatus)) {
                    return true;
                }
                return false;
            default: return true;
        }
    }

    /**
     * Writes the given status and update time, then sends a sync event and a pay failure event
     * carrying the channel id.
     */
    private void updateOrderPayFailedAndPushEvent(Integer payChannelId, OrderStatus orderStatus, OrderPayWithBLOBs orderPayWithBLOBs) {
        orderPayWithBLOBs.setStatus((byte) orderStatus.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        pushPaySyncES(payChannelId, orderPayWithBLOBs);
        pushPayFailed(payChannelId, orderPayWithBLOBs);
    }

    /**
     * Used only for B2C results, so the cast to MicropayTransaction matches the object the
     * micropay call returned.
     */
    private void updateOrderPaySuccessAndPushEvent(PayTransactionDTO payTransactionDTO, OrderPayWithBLOBs orderPayWithBLOBs) {
        MicropayTransaction micropayTransaction = (MicropayTransaction) payTransactionDTO;
        if (micropayTransaction.getPaidInAmount() != null) {
            orderPayWithBLOBs.setPaidInAmount(micropayTransaction.getPaidInAmount());
        }
        if (micropayTransaction.getRealPayAmount() != null) {
            orderPayWithBLOBs.setRealPayAmount(micropayTransaction.getRealPayAmount());
        }
        if (micropayTransaction.getDiscountAmount() != null) {
            orderPayWithBLOBs.setDiscount(micropayTransaction.getDiscountAmount());
        }
        orderPayWithBLOBs.setStatus((byte) OrderStatus.PAID.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        // A pay time that fails to parse is logged and leaves the row's pay time unchanged, and
        // the success write still goes ahead.
        if (StringUtils.isNotBlank(micropayTransaction.getPayTime())) {
            try {
                orderPayWithBLOBs.setPayTime(DateUtils.parseDate(micropayTransaction.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException e) {
                e.printStackTrace();
                // 处理不耽误
                log.error("日期转换异常：{}", micropayTransaction.getPayTime());
            }
        } else {
            orderPayWithBLOBs.setPayTime(new Date());
        }
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        pushPaySyncES(micropayTransaction.getPayChannelId(), orderPayWithBLOBs);
        pushPaySuccess(micropayTransaction.getPayChannelId(), orderPayWithBLOBs);
    }

    /**
     * Applies a channel refresh result to the row. Amounts are replaced only when present, and the
     * status and pay time are always replaced. Events depend on the before and after statuses.
     */
    private void updateOrderPayAndPushEventAfterRefresh(int beforeRefreshStatus, OrderStatus afterRefreshStatus, RefreshTransactionDTO refreshTransactionDTO, OrderPayWithBLOBs orderPayWithBLOBs) {
        if (refreshTransactionDTO.getPaidInAmount() != null) {
            orderPayWithBLOBs.setPaidInAmount(refreshTransactionDTO.getPaidInAmount());
        }
        if (refreshTransactionDTO.getRealPayAmount() != null) {
            orderPayWithBLOBs.setRealPayAmount(refreshTransactionDTO.getRealPayAmount());
        }
        if (refreshTransactionDTO.getDiscountAmount() != null) {
            orderPayWithBLOBs.setDiscount(refreshTransactionDTO.getDiscountAmount());
        }
        orderPayWithBLOBs.setStatus((byte) afterRefreshStatus.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        // The pay time is replaced by the channel's parsed value, which is null when the channel
        // sends none or an unparsable string.
        orderPayWithBLOBs.setPayTime(parseDateByString(refreshTransactionDTO.getPayTime()));
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        // The sync event is sent only when the status code actually changed.
        if (beforeRefreshStatus != afterRefreshStatus.getCode()) {
            pushPaySyncES(refreshTransactionDTO.getPayChannelId(), orderPayWithBLOBs);
        }
        boolean beforeRefreshIsNotPay = false;
        // NOT_PAID, CANCELLED, FAILED and CLOSED form the unpaid group, and PAID, REFUNDED and
        // PARTIAL_REFUNDED form the paid group.
        if (OrderStatus.NOT_PAID.getCode() == beforeRefreshStatus ||
                OrderStatus.CANCELLED.getCode() == beforeRefreshStatus ||
                OrderStatus.FAILED.getCode() == beforeRefreshStatus ||
                OrderStatus.CLOSED.getCode() == beforeRefreshStatus) {
            beforeRefreshIsNotPay = true;
        }
        boolean afterRefreshIsPaid = false;
        if (OrderStatus.PAID.getCode() == afterRefreshStatus.getCode() ||
                OrderStatus.REFUNDED.getCode() == afterRefreshStatus.getCode() ||
                OrderStatus.PARTIAL_REFUNDED.getCode() == afterRefreshStatus.getCode()) {
            afterRefreshIsPaid = true;
        }
        log.debug("beforeRefreshStatus：{}，afterRefreshStatus：{}", beforeRefreshStatus, afterRefreshStatus.getCode());

        // FAILED to PAID, or NOT_PAID to PARTIAL_REFUNDED, sends a pay success event. PAID to
        // REFUNDED stays within the paid group and does not.
        if (beforeRefreshIsNotPay && afterRefreshIsPaid) {
            pushPaySuccess(null, orderPayWithBLOBs);
        }
    }

    /**
     * Writes the status derived from the refund total and sends a sync event only.
     */
    private void updateOrderPayAndPushEventAfterRefund(OrderStatus orderStatus, OrderPayWithBLOBs orderPayWithBLOBs) {
        orderPayWithBLOBs.setStatus((byte) orderStatus.getCode());
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        pushPaySyncES(null, orderPayWithBLOBs);
    }

    /**
     * Writes the bill status and the pay time parsed from the bill end time, then sends a sync
     * event.
     */
    private void updateOrderPayAndPushEventAfterBill(OrderStatus orderStatus, TransactionBillDTO transactionBillDTO, OrderPayWithBLOBs orderPayWithBLOBs) {
        orderPayWithBLOBs.setStatus((byte) orderStatus.getCode());
        orderPayWithBLOBs.setPayTime(parseDateByString(transactionBillDTO.getEndTime()));
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        pushPaySyncES(null, orderPayWithBLOBs);
        // orderBill returns early when the status is unchanged, so this fires only when the order
        // has just moved into PAID from another status.
        if (OrderStatus.PAID == orderStatus) {
            pushPaySuccess(null, orderPayWithBLOBs);
        }
    }

    /**
     * Leaves the status as it is, writes the update time along with any field already changed in
     * memory, and sends a wait event.
     */
    private void updateOrderPayWaitPayAndPushEvent(OrderPayWithBLOBs orderPayWithBLOBs) {
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);

        pushPayWait(null, orderPayWithBLOBs);
    }

    /**
     * Finds one order for the merchant. An id takes priority over a number, a missing row or a
     * merchant mismatch throws, and a request with neither an id nor a number also throws.
     */
    private OrderPayWithBLOBs getAutoOrderPayByOrderIdOrOrderNumber(Long orderId, String orderNumber, Long merchantId) {
        if (orderId != null) {
            // The id alone decides the sharded table through the route service.
            String tableName = getTableNameById(orderId, ORDER_PAY);
            OrderPayWithBLOBs orderPay = orderPayDalMapper.selectByPrimaryKey(tableName, orderId);
            if (orderPay == null) {
                throw new PayOrderException("【查询失败】获取数据出现异常，未查询到订单");
            }
            // Objects.equals makes a null merchant id match only an order whose merchant id is
            // also null.
            if (orderPay != null && !Objects.equals(merchantId, orderPay.getMerchantId())) {
                throw new PayOrderException("【查询失败】获取数据出现异常");
            }
            return orderPay;
        } else if (orderNumber != null) {
            // checkNull is true, so a number with no route throws IllegalArgumentException.
            String tableName = getTableNameByOrderNumber(orderNumber, ORDER_PAY, merchantId, true);
            OrderPayExample orderPayExample = new OrderPayExample(tableName);
            orderPayExample.createCriteria().andOrderNumberEqualTo(orderNumber);
            List<OrderPayWithBLOBs> orderPayWithBLOBsList = orderPayDalMapper.selectByExampleWithBLOBs(orderPayExample);
            if(orderPayWithBLOBsList.size() == 0){
                throw new PayOrderException("【查询失败】获取数据出现异常");
            } else if(orderPayWithBLOBsList.size() > 1){
                throw new PayOrderException("【查询失败】获取数据出现异常，订单号重复，无法查询具体订单信息");
            }
            OrderPayWithBLOBs orderPay = orderPayWithBLOBsList.get(0);
            if (orderPay != null && !Objects.equals(merchantId, orderPay.getMerchantId())) {
                throw new PayOrderException("【查询失败】获取数据出现异常");
            }
            return orderPay;
        } else {
            throw new PayOrderException("【查询失败】请联系系统管理员处理");
        }
    }

    /**
     * Inserts a refund row in CHANGE status into the refund table picked for the current time. The
     * refund number is registered in the route cache, and a sync event with the parent order
     * number is sent.
     */
    private OrderRefund createOrderRefundAndPushEvent(CreateRefundOrderCommand createRefundOrderCommand, OrderPayWithBLOBs orderPayWithBLOBs) {
        Date orderDate = new Date();
        String tableName = getTableNameByDate(DateFormatUtils.format(orderDate, "yyyy-MM-dd HH:mm:ss"), ORDER_REFUND);
        OrderRefund orderRefund = new OrderRefund(tableName);
        orderRefund.setOrderId(orderPayWithBLOBs.getId());
        orderRefund.setMerchantId(orderPayWithBLOBs.getMerchantId());
        orderRefund.setMerchantUserId(orderPayWithBLOBs.getMerchantUserId());
        // Refund numbers follow the same format as order numbers and are checked for uniqueness
        // only inside the chosen refund table.
        orderRefund.setRefundOrderNumber(createRefundOrderNumber(tableName, orderDate));
        orderRefund.setOutRefundNumber(createRefundOrderCommand.getOutRefundNumber());
        orderRefund.setAppid(createRefundOrderCommand.getAppid());
        // CHANGE is the starting status, and it is also the status the failed handler leaves
        // behind.
        orderRefund.setStatus((byte) RefundStatus.CHANGE.getCode());
        orderRefund.setRefundAmount(createRefundOrderCommand.getRefundFee());
        orderRefund.setCreateTime(new Date());
        orderRefund.setUpdateTime(new Date());
        orderRefund.setRefundTime(null);
        orderRefund.setPayEntry(orderPayWithBLOBs.getPayEntry());

        orderRefundDalMapper.insertSelective(orderRefund);
        // Registers the merchant and refund number with the routing time, so
        // getAutoOrderRefundByRefundIdOrRefundNumber and orderBill can route by refund number.
        orderCacheUtils.setWithRefundNumber(orderRefund.getMerchantId(), orderRefund.getRefundOrderNumber(), orderDate);
        pushRefundSyncES(orderPayWithBLOBs.getOrderNumber(), orderRefund);
        return orderRefund;
    }

    /**
     * Records an accepted channel refund. The status becomes SUCCESS even when the channel
     * answered PROCESSING, the refund time is set to now, and sync and refund success events are
     * sent.
     */
    private void updateOrderRefundSuccessAndPushEvent(OrderPayWithBLOBs orderPayWithBLOBs, OrderRefund orderRefund, RefundTransactionDTO refundTransactionDTO) {
        orderRefund.setRefundPaidInAmount(refundTransactionDTO.getRefundPaidInAmount());
        orderRefund.setRefundDiscount(refundTransactionDTO.getRefundDiscountAmount());
        orderRefund.setRefundRealPayAmount(refundTransactionDTO.getRefundPaidInAmount());
        orderRefund.setStatus((byte) RefundStatus.SUCCESS.getCode());
        orderRefund.setUpdateTime(new Date());
        orderRefund.setRefundTime(new Date());
        orderRefundDalMapper.updateByPrimaryKeySelective(orderRefund);
        pushRefundSyncES(orderPayWithBLOBs.getOrderNumber(), orderRefund);
        pushRefundSuccess(orderPayWithBLOBs.getOrderNumber(), orderRefund);
    }

    /**
     * Keeps the CHANGE status, sends sync and refund failure events, and then always throws.
     * createRefundOrder therefore stops before it recomputes the order status.
     */
    private void updateOrderRefundFailedAndPushEvent(OrderPayWithBLOBs orderPayWithBLOBs, OrderRefund orderRefund, RefundTransactionDTO refundTransactionDTO) {
        orderRefund.setStatus((byte) RefundStatus.CHANGE.getCode());
        orderRefund.setUpdateTime(new Date());
        orderRefundDalMapper.updateByPrimaryKeySelective(orderRefund);
        pushRefundSyncES(orderPayWithBLOBs.getOrderNumber(), orderRefund);
        pushRefundFailed(orderPayWithBLOBs.getOrderNumber(), orderRefund);
        throw new PayOrderException("【退款失败】请稍后再试");
    }

    /**
     * Writes the bill's refund status and a refund time from the bill end time, which is null if
     * missing or unparsable, then sends only a sync event.
     */
    private void updateOrderRefundAndPushEventAfterBill(RefundStatus refundStatus, TransactionBillDTO transactionBillDTO, OrderRefund orderRefund) {
        orderRefund.setStatus((byte) refundStatus.getCode());
        orderRefund.setRefundTime(parseDateByString(transactionBillDTO.getEndTime()));
        orderRefundDalMapper.updateByPrimaryKeySelective(orderRefund);
        pushRefundSyncES(transactionBillDTO.getOrderNumber(), orderRefund);
    }

    /**
     * Writes the refreshed status and amounts with no events; doRefreshRefund decides whether
     * events are sent.
     */
    private void updateOrderRefundAfterRefresh(int afterRefreshStatus, RefundRefreshTransactionDTO refundRefreshTransactionDTO, OrderRefund orderRefund) {
        orderRefund.setStatus((byte) afterRefreshStatus);
        orderRefund.setRefundRealPayAmount(refundRefreshTransactionDTO.getRefundPaidInAmount());
        orderRefund.setRefundDiscount(refundRefreshTransactionDTO.getRefundDiscountAmount());
        orderRefund.setRefundPaidInAmount(refundRefreshTransactionDTO.getRefundPaidInAmount());
        orderRefund.setUpdateTime(new Date());
        orderRefundDalMapper.updateByPrimaryKeySelective(orderRefund);
    }

    /**
     * Same write as updateOrderRefundAfterRefresh, followed by sync and refund success events, for
     * a refund that has just become refunded.
     */
    private void updateOrderRefundSuccessAndPushEventAfterRefresh(OrderPayWithBLOBs orderPayWithBLOBs, int afterRefreshStatus, RefundRefreshTransactionDTO refundRefreshTransactionDTO, OrderRefund orderRefund) {
        updateOrderRefundAfterRefresh(afterRefreshStatus, refundRefreshTransactionDTO, orderRefund);
        pushRefundSyncES(orderPayWithBLOBs.getOrderNumber(), orderRefund);
        pushRefundSuccess(orderPayWithBLOBs.getOrderNumber(), orderRefund);
    }

    /**
     * Finds one refund for the merchant, with the id taking priority over the number. The number
     * path throws on zero or several rows and on a merchant mismatch.
     */
    private OrderRefund getAutoOrderRefundByRefundIdOrRefundNumber(Long refundId, String refundNumber, Long merchantId) {
        if (refundId != null) {
            String tableName = getTableNameById(refundId, ORDER_REFUND);
            OrderRefund refund = orderRefundDalMapper.selectByPrimaryKey(tableName, refundId);
            if (refund != null && !Objects.equals(merchantId, refund.getMerchantId())) {
                throw new PayOrderException("【退款查询失败】未查询到退款信息");
            }
            // On the id path a missing row is returned as null rather than thrown.
            return refund;
        } else if (refundNumber != null) {
            String tableName = getTableNameByRefundOrderNumber(refundNumber, ORDER_REFUND, merchantId);
            OrderRefundExample orderRefundExample = new OrderRefundExample(tableName);
            orderRefundExample.createCriteria().andRefundOrderNumberEqualTo(refundNumber);
            List<OrderRefund> orderRefundList = orderRefundDalMapper.selectByExample(orderRefundExample);
            if(orderRefundList.size() == 0){
                throw new PayOrderException("【退款查询失败】未查询到退款信息");
            } else if(orderRefundList.size() > 1){
                throw new PayOrderException("【退款查询失败】获取数据出现异常，退款单号重复，无法查询具体退款信息");
            }
            OrderRefund refund = orderRefundList.get(0);
            if (refund != null && !Objects.equals(merchantId, refund.getMerchantId())) {
                throw new PayOrderException("【退款查询失败】未查询到退款信息");
            }
            return refund;
        } else {
            throw new PayOrderException("【退款查询失败】请联系系统管理员处理");
        }
    }

    /**
     * Builds a 24-character number: 17 digits from the order time as yyyyMMddHHmmssSSS, six random
     * digits, and a trailing 0. Each candidate is counted in the given table, and the loop stops
     * at the first one not found there, for at most CREATE_NUMBER_TRY_TIMES attempts.
     */
    private String createOrderNumber(String tableName, Date orderDate) {
        String orderNumber = null;
        for (int i = 0; i < CREATE_NUMBER_TRY_TIMES; i++) {
            orderNumber = formatStringByDate(orderDate, "yyyyMMddHHmmssSSS") + RandomStringUtils.randomNumeric(6) + "0";
            OrderPayExample orderPayExample = new OrderPayExample(tableName);
            orderPayExample.createCriteria().andOrderNumberEqualTo(orderNumber);
            long count = orderPayDalMapper.countByExample(orderPayExample);
            if (count == 0) {
                break;
            }
        }
        return orderNumber;
    }

    /**
     * Refund counterpart of createOrderNumber, using the same 24-character format and checked
     * against the refund table.
     */
    private String createRefundOrderNumber(String tableName, Date orderDate) {
        String refundOrderNumber = null;
        for (int i = 0; i < CREATE_NUMBER_TRY_TIMES; i++) {
            refundOrderNumber = formatStringByDate(orderDate, "yyyyMMddHHmmssSSS") + RandomStringUtils.randomNumeric(6) + "0";
            OrderRefundExample orderRefundExample = new OrderRefundExample(tableName);
            orderRefundExample.createCriteria().andRefundOrderNumberEqualTo(refundOrderNumber);
            long count = orderRefundDalMapper.countByExample(orderRefundExample);
            if (count == 0) {
                break;
            }
        }
        return refundOrderNumber;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss. It returns null for a null input or an unparsable string and
     * only logs the parse error.
     */
    private Date parseDateByString(String dateStr) {
        Date date = null;
        if (dateStr != null) {
            try {
                date = DateUtils.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                // 处理不耽误
                log.error("时间格式转换错误，值：{}", dateStr);
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Formats in yyyy-MM-dd HH:mm:ss, the pattern used for all response times in this class.
     */
    private String formatStringByDate(Date date) {
        return formatStringByDate(date,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns null when the date or the pattern is null, so callers may pass an unset pay time
     * without a check.
     */
    private String formatStringByDate(Date date, String pattern) {
        String dateStr = null;
        if (date != null && pattern != null) {
            dateStr = DateFormatUtils.format(date,pattern);
        }
        return dateStr;
    }

    /**
     * Resolves the physical table for a logical table at a given time as base name plus suffix,
     * and throws when no rule record matches.
     */
    private String getTableNameByDate(String dateStr, String tableName) {
        AutoRuleRecord autoRuleRecord = getRuleRecordNameByDate(dateStr, tableName);

        if (autoRuleRecord == null) {
            throw new IllegalArgumentException("获取路由失败");
        }

        return autoRuleRecord.getTableName() + autoRuleRecord.getTableSuffix();
    }

    /**
     * Returns the raw rule record, or null if none matches. getOrderRefundListByOrderId needs the
     * record's start time as well as the name, and it treats null as the end of the walk.
     */
    private AutoRuleRecord getRuleRecordNameByDate(String dateStr, String tableName) {
        DateCondition dateCondition = new DateCondition();
        dateCondition.setDate(dateStr);
        dateCondition.setTableName(tableName);
        return orderRouteService.getTableByDateAndTableName(dateCondition);
    }

    /**
     * Resolves the physical table from a row id, and throws when the route service finds no
     * record.
     */
    private String getTableNameById(Long tableId, String tableName) {
        TableIdCondition tableIdCondition = new TableIdCondition();
        tableIdCondition.setTableId(tableId);
        tableIdCondition.setTableName(tableName);

        AutoRuleRecord autoRuleRecord = orderRouteService.getTableByIdAndTableName(tableIdCondition);
        if (autoRuleRecord == null) {
            throw new IllegalArgumentException("获取路由失败");
        }
        return autoRuleRecord.getTableName() + autoRuleRecord.getTableSuffix();
    }

    /**
     * With checkNull true a missing route throws, and with checkNull false it returns null.
     * Callback and bill handling use false so that numbers unknown here are skipped instead of
     * failing.
     */
    private String getTableNameByOrderNumber(String orderNumber, String tableName, Long merchantId, boolean checkNull) {
        NumberCondition numberCondition = new NumberCondition();
        numberCondition.setMerchantId(merchantId);
        numberCondition.setOrderNumber(orderNumber);
        numberCondition.setTableName(tableName);

        AutoRuleRecord autoRuleRecord = orderRouteService.getTableByOrderNumber(numberCondition);
        if (autoRuleRecord == null) {
            if (checkNull) {
                throw new IllegalArgumentException("获取路由失败");
            } else {
                return null;
            }
        }
        return autoRuleRecord.getTableName() + autoRuleRecord.getTableSuffix();
    }

    /**
     * Resolves the refund table from a refund number and always throws when no route is found.
     */
    private String getTableNameByRefundOrderNumber(String refundNumber, String tableName, Long merchantId) {
        NumberCondition numberCondition = new NumberCondition();
        numberCondition.setMerchantId(merchantId);
        numberCondition.setRefundOrderNumber(refundNumber);
        numberCondition.setTableName(tableName);
        AutoRuleRecord autoRuleRecord = orderRouteService.getTableByRefundOrderNumber(numberCondition);
        if (autoRuleRecord == null) {
            throw new IllegalArgumentException("获取路由失败");
        }
        return autoRuleRecord.getTableName() + autoRuleRecord.getTableSuffix();
    }

    /**
     * 根据订单总金额和总退款金额获取订单状态
     * @param transactionAmount 交易金额
     * @param refundTotalAmount 总退款金额
     * @return  订单状态
     */
    private OrderStatus getStatusByAmountAndRefundAmount(BigDecimal transactionAmount, BigDecimal refundTotalAmount) {
        OrderStatus orderStatus;
        // Both sides are rounded to two decimals half-up before comparing. A transaction of 100.00
        // with refunds of 99.995 compares equal and gives REFUNDED, while refunds of 99.99 give
        // PARTIAL_REFUNDED.
        if (refundTotalAmount.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(transactionAmount
                .setScale(2, BigDecimal.ROUND_HALF_UP)) == 0) {
            orderStatus = OrderStatus.REFUNDED;
        } else {
            orderStatus = OrderStatus.PARTIAL_REFUNDED;
        }
        return orderStatus;
    }

    /**
     * 根据条件查询退款总金额
     * @param orderId 订单id
     * @param orderTime 订单时间
     * @param isRefresh 是否查询退款刷新
     * @return 退款总金额
     */
    private BigDecimal getRefundTotalAmount(Long orderId, Date orderTime, boolean isRefresh) {
        // Sums the refund amounts of an order's SUCCESS and PROCESSING refunds. With refunds of 30
        // SUCCESS, 20 PROCESSING and 50 CHANGE the total is 50, and with no refunds it is ZERO.
        BigDecimal refundTotalAmount = BigDecimal.ZERO;
        List<OrderRefund> orderRefundList = getOrderRefundListByOrderId(orderId, orderTime);
        if (orderRefundList != null && orderRefundList.size() > 0) {
            for (OrderRefund orderRefund : orderRefundList) {
                if (isRefresh) {
                    // The refresh runs before the status check, so a refund that the channel has
                    // just confirmed is counted in this same pass.
                    this.doRefreshRefund(orderRefund);
                }
                // 仅记录退款成功和退款进行中金额
                if (!(orderRefund.getStatus() == RefundStatus.SUCCESS.getCode() ||
                        orderRefund.getStatus() == RefundStatus.PROCESSING.getCode())) {
                    continue;
                }
                // CHANGE, REFUNDCLOSE and any other status are skipped by the continue above.
                refundTotalAmount = refundTotalAmount.add(orderRefund.getRefundAmount());
            }
        }
        return refundTotalAmount;
    }

    /**
     * 根据订单查询退款订单信息
     * @param orderId
     * @param createTime
     * @return
     */
    private List<OrderRefund> getOrderRefundListByOrderId(Long orderId, Date createTime) {
        // 通过退款订单表名获取路由规则
        AutoConfigRule autoConfigRule = orderRouteService.getConfigRuleByTableName(ORDER_REFUND);
        // The refund tables' rule config supplies the sharding period (day, month or year) used to
        // step through the tables.
        if (autoConfigRule == null) {
            throw new IllegalArgumentException("获取路由配置失败");
        }
        List<OrderRefund> resultList = new ArrayList<OrderRefund>();
        // orderTime keeps the original creation time for the year check, while createTime is moved
        // forward on each pass.
        Date orderTime = (Date) createTime.clone();

        // Refunds are sharded by their own creation time, so they can sit in any refund table from
        // the order's creation onward. The loop queries each table in turn and collects the rows
        // whose order id matches.
        while (true) {
            String type = autoConfigRule.getType();
            // 通过订单创建时间获取当前表名
            AutoRuleRecord ruleRecord = this.getRuleRecordNameByDate(
                    DateFormatUtils.format(createTime, "yyyy-MM-dd HH:mm:ss"), ORDER_REFUND);
            // A time with no rule record ends the walk, returning whatever has been collected so
            // far.
            if (ruleRecord == null) {
                return resultList;
            }
            String tableName = ruleRecord.getTableName() + ruleRecord.getTableSuffix();
            OrderRefundExample orderRefundExample = new OrderRefundExample(tableName);
            orderRefundExample.createCriteria().andOrderIdEqualTo(orderId);
            List<OrderRefund> orderRefunds = orderRefundDalMapper.selectByExample(orderRefundExample);
            for (OrderRefund orderRefund : orderRefunds != null ? orderRefunds : new ArrayList<OrderRefund>()) {
                try {
                    resultList.add(orderRefund);
                } catch (BaseException e) {
                    log.warn("查询退款失败", e);
                }
            }
            // 表起始年份超出订单年份一年以上时停止查询
            if ((DateUtils.toCalendar(ruleRecord.getStartTime()).get(Calendar.YEAR) - DateUtils.toCalendar(orderTime).get(Calendar.YEAR)) > 1) {
                // The table just queried is included, and the walk stops once a table's start year
                // is more than one year after the order's year. For an order made in year Y with
                // monthly tables, the tables of Y and Y+1 are scanned, and the walk ends after the
                // first table of Y+2.
                return resultList;
            }
            // The step matches the sharding period so that each pass lands in the next table. An
            // unknown period throws.
            switch (type) {
                case "day":
                    createTime = DateUtils.addDays(createTime, 1);
                    break;
                case "month":
                    createTime = DateUtils.addMonths(createTime, 1);
                    break;
                case "year":
                    createTime = DateUtils.addYears(createTime, 1);
                    break;
                default:
                    throw new IllegalArgumentException("获取路由配置失败");
            }
        }
    }

    /**
     * Builds the order message from the row and channel id, logs it as JSON, and sends the sync
     * event. It is sent after every order write that changes indexed data.
     */
    private void pushPaySyncES(Integer payChannelId, OrderPayWithBLOBs orderPayWithBLOBs) {
        PayOrderMQDTO payOrderMQDTO = OrderMQDTOBuilder.payOrderMQDTO(payChannelId, orderPayWithBLOBs);
        log.info("发送同步ES库事件：{}", JSON.toJSONString(payOrderMQDTO));
        eventProvider.paySyncES(payOrderMQDTO);
    }

    /**
     * Sent on entry into a paid state, from micropay success, callback, refresh, bill and POS
     * updates.
     */
    private void pushPaySuccess(Integer payChannelId, OrderPayWithBLOBs orderPayWithBLOBs) {
        PayOrderMQDTO payOrderMQDTO = OrderMQDTOBuilder.payOrderMQDTO(payChannelId, orderPayWithBLOBs);
        log.info("发送支付成功事件：{}", JSON.toJSONString(payOrderMQDTO));
        eventProvider.paySuccess(payOrderMQDTO);
    }

    /**
     * Sent only when a B2C micropay call fails with a code other than 10002.
     */
    private void pushPayFailed(Integer payChannelId, OrderPayWithBLOBs orderPayWithBLOBs) {
        PayOrderMQDTO payOrderMQDTO = OrderMQDTOBuilder.payOrderMQDTO(payChannelId, orderPayWithBLOBs);
        log.info("发送支付失败事件：{}", JSON.toJSONString(payOrderMQDTO));
        eventProvider.payFailed(payOrderMQDTO);
    }

    /**
     * Sent when a C2B order is prepared and when a B2C call returns code 10002.
     */
    private void pushPayWait(Integer payChannelId, OrderPayWithBLOBs orderPayWithBLOBs) {
        PayOrderMQDTO payOrderMQDTO = OrderMQDTOBuilder.payOrderMQDTO(payChannelId, orderPayWithBLOBs);
        log.info("发送支付等待事件：{}", JSON.toJSONString(payOrderMQDTO));
        eventProvider.payWait(payOrderMQDTO);
    }

    /**
     * The refund message carries the parent order number along with the refund row.
     */
    private void pushRefundSyncES(String orderNumber, OrderRefund orderRefund) {
        RefundOrderMQDTO refundOrderMQDTO = OrderMQDTOBuilder.refundOrderMQDTO(orderNumber, orderRefund);
        log.info("发送同步ES库事件：{}", JSON.toJSONString(refundOrderMQDTO));
        eventProvider.refundSyncES(refundOrderMQDTO);
    }

    /**
     * Sent when a refund is accepted at creation, or when a refresh first shows it refunded.
     */
    private void pushRefundSuccess(String orderNumber, OrderRefund orderRefund) {
        RefundOrderMQDTO refundOrderMQDTO = OrderMQDTOBuilder.refundOrderMQDTO(orderNumber, orderRefund);
        log.info("发送退款成功事件：{}", JSON.toJSONString(refundOrderMQDTO));
        eventProvider.refundSuccess(refundOrderMQDTO);
    }

    /**
     * Sent only from the refund-creation failure path, just before it throws.
     */
    private void pushRefundFailed(String orderNumber, OrderRefund orderRefund) {
        RefundOrderMQDTO refundOrderMQDTO = OrderMQDTOBuilder.refundOrderMQDTO(orderNumber, orderRefund);
        log.info("发送退款失败事件：{}", JSON.toJSONString(refundOrderMQDTO));
        eventProvider.refundFailed(refundOrderMQDTO);
    }
}
