/*
 * Carries one table name, fixed at construction; the no-argument constructor leaves getTableName
 * returning null.
 */
package com.brivitra.payorder.route.mvc.dal.orderdatabase.model;

/**
 * 订单表具备路由功能的分表
 */
public class TableRoute {

    public String getTableName() {
        return tableName;
    }


    private String tableName;

    public TableRoute() {
    }

    public TableRoute(String tableName) {
        this.tableName = tableName;
    }
}
