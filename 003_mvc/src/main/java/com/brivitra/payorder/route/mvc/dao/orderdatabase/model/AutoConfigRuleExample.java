/*
 * Holds the single query criterion for auto_config_rule, an equal table name. Each createCriteria
 * call replaces the earlier criteria, and getCriteria gives null before the first call.
 */
package com.brivitra.payorder.route.mvc.dao.orderdatabase.model;

/**
 * Query criteria of auto_config_rule.
 */
public class AutoConfigRuleExample {

    private Criteria criteria;

    public Criteria createCriteria() {
        criteria = new Criteria();
        return criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public static class Criteria {

        private String tableName;

        public Criteria andTableNameEqualTo(String value) {
            this.tableName = value;
            return this;
        }

        public String getTableName() {
            return tableName;
        }
    }
}
