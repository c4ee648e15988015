/*
 * Resolves routing records for a table name. Date and id lookups go straight to
 * RuleRecordDalMapper. The transaction, order and refund lookups first fetch the record's creation
 * time remotely through SearchTransactionInterface, then select the record covering that time. A
 * failed remote response throws BaseException, while a successful one with no data returns null.
 * Config rules come from AutoConfigRuleMapper and must match exactly one row.
 */
package com.brivitra.payorder.route.mvc.service.impl;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.commons.response.CamelResponse;
import com.brivitra.payorder.route.mvc.dal.orderdatabase.mapper.RuleRecordDalMapper;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.mapper.AutoConfigRuleMapper;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRule;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRuleExample;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.sal.SearchTransactionInterface;
import com.brivitra.payorder.route.mvc.service.OrderRouteService;
import com.brivitra.payorder.route.mvc.service.condition.DateCondition;
import com.brivitra.payorder.route.mvc.service.condition.NumberCondition;
import com.brivitra.payorder.route.mvc.service.condition.TableIdCondition;
import com.brivitra.statisticsquery.web.controller.dto.transaction.TransactionInfoDTO;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderRouteServiceImpl implements OrderRouteService {

    private static final Logger log = LoggerFactory.getLogger(OrderRouteServiceImpl.class);

    private static final String ORDER_TRANSACTION = "order_transaction";
    private static final String ORDER_PAY = "order_pay";
    private static final String ORDER_REFUND = "order_refund";

    @Autowired
    private RuleRecordDalMapper ruleRecordDalMapper;

    @Autowired
    private AutoConfigRuleMapper autoConfigRuleMapper;
    @Autowired
    private SearchTransactionInterface searchTransactionInterface;

    @Override
    public AutoRuleRecord getTableByIdAndTableName(TableIdCondition tableIdCondition) {
        // Any failure here, including a null condition, is rethrown as IllegalArgumentException
        // with the cause kept.
        try {
            return ruleRecordDalMapper.selectByTableAndTableId(tableIdCondition.getTableName(), tableIdCondition.getTableId());
        } catch (Exception e) {
            log.error("获取订单路由失败，请联系系统管理员");
            throw new IllegalArgumentException("获取订单路由失败，请联系系统管理员", e);
        }
    }

    @Override
    public AutoRuleRecord getTableByDateAndTableName(DateCondition dateCondition) {
        try {
            // The date string must match yyyy-MM-dd HH:mm:ss, the format OrderRouteAspect
            // produces. ParseException is caught ahead of the general catch so a bad date gets its
            // own message.
            return ruleRecordDalMapper.selectByTableAndDate(dateCondition.getTableName(),
                    DateUtils.parseDate(dateCondition.getDate(), "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            log.error("时间转换异常：{}", dateCondition.getDate());
            throw new IllegalArgumentException("时间转换异常", e);
        } catch (Exception e) {
            log.error("获取订单路由失败，请联系系统管理员");
            throw new IllegalArgumentException("获取订单路由失败，请联系系统管理员", e);
        }
    }

    @Override
    public AutoRuleRecord getTableByTransactionNumber(NumberCondition numberCondition) {
        // Null, empty or whitespace-only numbers are rejected before any remote call.
        if (StringUtils.isBlank(numberCondition.getTransactionNumber())) {
            throw new IllegalArgumentException("获取交易路由失败，请联系系统管理员，交易编号未传入");
        }
        //远程获取数据
        CamelResponse<TransactionInfoDTO> transactionInfoDTOCamelResponse =
            searchTransactionInterface.searchTransactionInfo(numberCondition.getTransactionNumber());
        // A failed response throws, whereas a successful one with null data yields null below.
        if (!transactionInfoDTOCamelResponse.isSuccess()) {
            throw new BaseException("获取订单数据异常");
        }
        TransactionInfoDTO transactionInfoDTO = transactionInfoDTOCamelResponse.getData();
        if (transactionInfoDTO == null) {
            return null;
        }
        Date orderTime = transactionInfoDTO.getCreateTime();
        // Routes by the creation time of the fetched transaction. Mapper exceptions here propagate
        // unwrapped, unlike in getTableByDateAndTableName.
        return ruleRecordDalMapper.selectByTableAndDate(numberCondition.getTableName(), orderTime);
    }

    @Override
    public AutoRuleRecord getTableByTradeNumber(NumberCondition numberCondition) {
        return null;
    }

    @Override
    public AutoRuleRecord getNextTableByDateAndTableName(DateCondition dateCondition) {
        // The date string goes to the mapper as is, with no parsing or format check.
        return ruleRecordDalMapper.selectNextTableByTableAndDate(dateCondition.getTableName(), dateCondition.getDate());
    }

    @Override
    public AutoConfigRule getConfigRuleByTableName(String tableName) {
        AutoConfigRuleExample autoConfigRuleExample = new AutoConfigRuleExample();
        autoConfigRuleExample.createCriteria().andTableNameEqualTo(tableName);
        List<AutoConfigRule> autoConfigRules = autoConfigRuleMapper.selectByExample(autoConfigRuleExample);
        // Zero matches and duplicate rows for the table name both throw, so each table needs
        // exactly one config rule.
        if (autoConfigRules.size() == 1) {
            return autoConfigRules.get(0);
        } else {
            throw new IllegalArgumentException("获取订单路由失败，请联系系统管理员");
        }

    }

    @Override
    public AutoRuleRecord getTableByOrderNumber(NumberCondition numberCondition) {
        // Same remote-then-date flow as the transaction lookup, but the lookup is scoped by
        // merchantId. A blank order number throws BaseException rather than
        // IllegalArgumentException.
        if (StringUtils.isNotBlank(numberCondition.getOrderNumber())) {
            CamelResponse<TransactionInfoDTO> transactionInfoDTOCamelResponse = searchTransactionInterface.searchPayTransactionInfo(numberCondition.getMerchantId(),numberCondition.getOrderNumber());
            if (!transactionInfoDTOCamelResponse.isSuccess()) {
                throw new BaseException("获取订单数据异常");
            }
            TransactionInfoDTO data = transactionInfoDTOCamelResponse.getData();
            if (data == null) {
                return null;
            }
            Date createTime = data.getCreateTime();
            return ruleRecordDalMapper.selectByTableAndDate(numberCondition.getTableName(), createTime);

        } else {
            throw new BaseException("订单号为空");
        }
    }

    @Override
    public AutoRuleRecord getTableByRefundOrderNumber(NumberCondition numberCondition) {
        // Rejects a blank refund number before the merchant-scoped remote lookup.
        if (StringUtils.isBlank(numberCondition.getRefundOrderNumber())) {
            throw new IllegalArgumentException("获取订单路由失败，请联系系统管理员，订单编号未传入");
        }
        //远程获取数据
        CamelResponse<TransactionInfoDTO> transactionInfoDTOCamelResponse =
            searchTransactionInterface.searchRefundTransactionInfo(numberCondition.getMerchantId(),
                numberCondition.getRefundOrderNumber());
        if (!transactionInfoDTOCamelResponse.isSuccess()) {
            throw new BaseException("获取订单数据异常");
        }
        TransactionInfoDTO data = transactionInfoDTOCamelResponse.getData();
        if (data == null) {
            return null;
        }
        Date createTime = data.getCreateTime();
        // Routes by the refund record's creation time taken from the remote response.
        return ruleRecordDalMapper.selectByTableAndDate(numberCondition.getTableName(), createTime);
    }
}
