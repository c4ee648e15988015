/*
 * Declares the primary DataSource as a Druid pool. Spring Boot binds the
 * spring.datasource.druid.default properties onto the returned pool.
 */
package com.brivitra.payorder.base.web;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * The default database (auto_order_checking), from spring.datasource.druid.default.*.
 */
public class DruidConfig {

    @Bean(name = "dataSource")
    @Primary
    @ConfigurationProperties(prefix = "spring.datasource.druid.default")
    public DataSource dataSource() {
        return new DruidDataSource();
    }
}
