package com.brivitra.payorder.route.mvc.dao.orderdatabase.model;

/**
 * Query criteria of auto_rule_record; no statement of AutoRuleRecordMapper is called, so it holds
 * none.
 */
public class AutoRuleRecordExample {
}
