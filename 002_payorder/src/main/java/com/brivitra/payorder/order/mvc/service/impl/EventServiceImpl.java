/*
 * Handles a still-paying order message in four steps: check the stored order, wait out a
 * two-minute grace period, ask for a fresh status, then reverse or close the remote transaction if
 * the order is still paying. The order row is read from a table whose name OrderRouteService
 * resolves from the order id. After the remote call succeeds, the row is updated with the new
 * status and an ES sync event is sent from the updated row. Exceptions are logged and swallowed,
 * so the listener returns normally whatever the outcome.
 */
package com.brivitra.payorder.order.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.ResultUtils;
import com.brivitra.payorder.common.OrderStatus;
import com.brivitra.payorder.order.mvc.command.RefreshCommand;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.mapper.OrderPayDalMapper;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayWithBLOBs;
import com.brivitra.payorder.order.mvc.dto.PayOrderMQDTO;
import com.brivitra.payorder.order.mvc.dto.RefreshDTO;
import com.brivitra.payorder.order.mvc.event.OrderEventProvider;
import com.brivitra.payorder.order.mvc.sal.PayTransactionInterface;
import com.brivitra.payorder.order.mvc.service.EventService;
import com.brivitra.payorder.order.mvc.service.PayOrderService;
import com.brivitra.payorder.order.mvc.service.dto.OrderMQDTOBuilder;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.service.OrderRouteService;
import com.brivitra.payorder.route.mvc.service.condition.TableIdCondition;
import com.brivitra.paytransaction.pay.mvc.service.command.CloseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.ReverseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.common.PayType;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventServiceImpl implements EventService {

    private static final Logger log = LoggerFactory.getLogger(EventServiceImpl.class);

    /**
     * Logical table name used to look up the route record. The real table name comes from that
     * record.
     */
    private static final String ORDER_PAY = "order_pay";

    @Autowired
    private PayOrderService payOrderService;

    @Autowired
    private OrderPayDalMapper orderPayDalMapper;

    @Autowired
    private OrderRouteService orderRouteService;

    @Autowired
    private PayTransactionInterface payTransactionInterface;

    @Autowired
    private OrderEventProvider eventProvider;

    @Override
    public void userPayingEventConsumer(PayOrderMQDTO payOrderMQDTO) {

        try {
            // Routing has to run first because the order row's table depends on the order id. A
            // missing route throws here, and the generic catch below logs it.
            String tableName = getTableNameById(payOrderMQDTO.getOrderId(), ORDER_PAY);

            OrderPayWithBLOBs orderPayWithBLOBs = orderPayDalMapper.selectByPrimaryKey(tableName, payOrderMQDTO.getOrderId());
            // Only an order whose stored status is still USERPAYING is acted on; any other status
            // returns at once. If the mapper returns null, the getStatus call throws
            // NullPointerException, which the generic catch logs.
            if (OrderStatus.USERPAYING.getCode() != orderPayWithBLOBs.getStatus()) {
                log.debug("订单非支付中状态，不可操作，status={}", orderPayWithBLOBs.getStatus());
                return ;
            }
            Date nowDate = new Date();
            // Orders younger than two minutes are left alone
            if (DateUtils.addMinutes(orderPayWithBLOBs.getCreateTime(), 2).compareTo(nowDate) > -1) {
                log.debug("订单时间较短，不可操作，createTime={}，now Date={}", orderPayWithBLOBs.getCreateTime(), nowDate);
                return ;
            }

            RefreshCommand refreshCommand = new RefreshCommand();
            refreshCommand.setOrderNumber(payOrderMQDTO.getOrderNumber());
            refreshCommand.setOrderId(payOrderMQDTO.getOrderId());
            refreshCommand.setMerchantId(payOrderMQDTO.getMerchantId());
            refreshCommand.setMerchantUserId(payOrderMQDTO.getMerchantUserId());
            // The decision below uses this refreshed status, not the stored one. If the refresh
            // reports any status other than USERPAYING, the method returns without touching the
            // row or sending an event.
            Result<RefreshDTO> refreshDTOResult = payOrderService.refreshOrder(refreshCommand);
            RefreshDTO refreshDTO = ResultUtils.extractData(refreshDTOResult);
            if (OrderStatus.USERPAYING.getCode() == refreshDTO.getStatus()) {
                // B2C orders have their transaction reversed and are marked CANCELLED. C2B orders
                // are closed instead and marked CLOSED.
                if (PayType.B2C.getCode() == orderPayWithBLOBs.getPayType()) {
                    ReverseTransactionCommand reverseTransactionCommand = new ReverseTransactionCommand();
                    reverseTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
                    reverseTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
                    Result reverseResult = payTransactionInterface.reverse(reverseTransactionCommand);
                    // The unwrapped value is discarded. The call runs before the local update, so
                    // if it throws, the row keeps its USERPAYING status.
                    ResultUtils.extractData(reverseResult);
                    orderPayWithBLOBs.setStatus((byte) OrderStatus.CANCELLED.getCode());
                    orderPayWithBLOBs.setUpdateTime(new Date());
                    orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
                } else if (PayType.C2B.getCode() == orderPayWithBLOBs.getPayType()) {
                    CloseTransactionCommand closeTransactionCommand = new CloseTransactionCommand();
                    closeTransactionCommand.setMerchantId(orderPayWithBLOBs.getMerchantId());
                    closeTransactionCommand.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
                    Result closeResult = payTransactionInterface.close(closeTransactionCommand);
                    // As with the reverse branch, a throw here leaves the row as USERPAYING and
                    // sends no event.
                    ResultUtils.extractData(closeResult);
                    orderPayWithBLOBs.setStatus((byte) OrderStatus.CLOSED.getCode());
                    orderPayWithBLOBs.setUpdateTime(new Date());
                    orderPayDalMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
                } else {
                    log.error("支付方式异常，value={}", orderPayWithBLOBs.getPayType());
                    return ;
                }
                // Built from the row after its status and update time were changed, with the pay
                // channel passed as null.
                PayOrderMQDTO updatedPayOrderMQDTO = OrderMQDTOBuilder.payOrderMQDTO(null, orderPayWithBLOBs);
                log.info("发送同步ES库事件：{}",JSON.toJSONString(updatedPayOrderMQDTO));
                eventProvider.paySyncES(updatedPayOrderMQDTO);
            }
            return ;
        } catch (BaseException e) {
            log.error("支付等待订单处理失败，errCode={}，errMsg={}", e.getErrCode(), e.getErrMessage());
            e.printStackTrace();
            return ;
        } catch (Exception e) {
            log.error("支付等待订单处理失败",  e);
            e.printStackTrace();
            return;
        }

    }

    /**
     * Resolves the physical table for an id by joining the route record's table name and suffix.
     * For example, the name order_pay with the suffix _3 would give order_pay_3.
     */
    private String getTableNameById(Long tableId, String tableName) {
        TableIdCondition tableIdCondition = new TableIdCondition();
        tableIdCondition.setTableId(tableId);
        tableIdCondition.setTableName(tableName);
        AutoRuleRecord autoRuleRecord = orderRouteService.getTableByIdAndTableName(tableIdCondition);
        // A missing route record raises IllegalArgumentException, which the generic handler in
        // userPayingEventConsumer logs.
        if (autoRuleRecord == null) {
            throw new IllegalArgumentException("获取路由失败");
        }
        return autoRuleRecord.getTableName() + autoRuleRecord.getTableSuffix();
    }
}
