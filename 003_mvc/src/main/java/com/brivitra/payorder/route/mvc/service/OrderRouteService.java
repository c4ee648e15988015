/*
 * Contract for resolving the AutoRuleRecord that routes a request for a given table name, keyed by
 * table id, by a formatted date, or by a transaction, order or refund number, plus the
 * AutoConfigRule for a table. Each method whose first parameter is a NumberCondition matches the
 * around advice in OrderRouteAspect. That advice may answer from a cached creation time through
 * getTableByDateAndTableName.
 */
package com.brivitra.payorder.route.mvc.service;

import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRule;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.service.condition.DateCondition;
import com.brivitra.payorder.route.mvc.service.condition.NumberCondition;
import com.brivitra.payorder.route.mvc.service.condition.TableIdCondition;

public interface OrderRouteService {

    AutoRuleRecord getTableByIdAndTableName(TableIdCondition tableIdCondition);

    AutoRuleRecord getTableByDateAndTableName(DateCondition dateCondition);

    AutoRuleRecord getTableByTransactionNumber(NumberCondition numberCondition);

    AutoRuleRecord getTableByTradeNumber(NumberCondition numberCondition);

    AutoRuleRecord getNextTableByDateAndTableName(DateCondition dateCondition);

    AutoConfigRule getConfigRuleByTableName(String tableName);

    AutoRuleRecord getTableByOrderNumber(NumberCondition numberCondition);

    AutoRuleRecord getTableByRefundOrderNumber(NumberCondition numberCondition);
}
