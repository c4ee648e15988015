package com.brivitra.payorder.base.web;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * The order database (routed order and refund tables, routing tables), from
 * spring.datasource.druid.order.*.
 */
public class OrderDruidConfig {

    @Bean(name = "orderDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.druid.order")
    public DataSource orderDataSource() {
        return new DruidDataSource();
    }
}
