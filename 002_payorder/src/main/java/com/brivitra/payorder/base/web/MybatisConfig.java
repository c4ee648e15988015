/*
 * Builds two independent MyBatis setups, one over the "dataSource" bean and one over
 * "orderDataSource". Each factory gets identical settings plus the mapper XML found under its own
 * classpath patterns, and each scanner registers the mapper interfaces in its packages against its
 * factory by bean name. The XML paths and interface packages of a pair must match, and plain name
 * strings link scanner to factory, so renaming a bean means changing both places.
 */
package com.brivitra.payorder.base.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.mapper.MapperScannerConfigurer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableTransactionManagement
public class MybatisConfig {

    /**
     * The name "sqlSessionFactory" is what mapperScannerConfigurer refers to; the qualifier
     * selects the bean named dataSource.
     */
    @Bean(name = "sqlSessionFactory")
    public SqlSessionFactory sqlSessionFactory(@Qualifier(value = "dataSource") DataSource dataSource) throws Exception {
        final SqlSessionFactoryBean sessionFactory = new SqlSessionFactoryBean();
        sessionFactory.setDataSource(dataSource);

        // A new Configuration replaces MyBatis defaults wholesale, so only the settings below
        // differ from them; with camel-case mapping, a column order_no fills a property orderNo.
        org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
        // 缓存开启
        configuration.setCacheEnabled(true);
        // 设置全局超时时间:3000秒
        configuration.setDefaultStatementTimeout(3000);
        // 开启下划线到驼峰的映射
        configuration.setMapUnderscoreToCamelCase(true);
        // 开启主键返回
        configuration.setUseGeneratedKeys(true);
        sessionFactory.setConfiguration(configuration);

        // With classpath*: the resolver searches every classpath root, jars included; a pattern
        // matching nothing yields an empty array, which the length check skips, leaving the
        // factory with fewer or no XML mappers.
        List<String> mapperXmlLocations = new ArrayList<>(16);
        // 默认数据库
        mapperXmlLocations.add("classpath*:com/brivitra/payorder/order/mvc/dao/defaultdatabase/mapper/*Mapper.xml");
        List<Resource> resourceList = new ArrayList<>(256);
        PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
        for (String url : mapperXmlLocations) {
            Resource[] resources = pathMatchingResourcePatternResolver.getResources(url);
            if (resources != null && resources.length > 0) {
                Arrays.stream(resources).forEach(resource -> resourceList.add(resource));
            }
        }
        sessionFactory.setMapperLocations(resourceList.toArray(new Resource[resourceList.size()]));

        // getObject builds the factory now from the data source, configuration and mapper
        // locations set above.
        return sessionFactory.getObject();
    }

    @Bean(name = "mapperScannerConfigurer")
    public MapperScannerConfigurer mapperScannerConfigurer() {
        StringBuilder basePackages = new StringBuilder(512);
        // setBasePackage splits on delimiters that include newlines, so the line separator after
        // each name separates packages.
        basePackages.append("com.brivitra.payorder.order.mvc.dao.defaultdatabase").append(System.lineSeparator());

        MapperScannerConfigurer mapperScannerConfigurer = new MapperScannerConfigurer();
        // Linked by bean name, not by reference; this string must equal the @Bean name of the
        // factory above.
        mapperScannerConfigurer.setSqlSessionFactoryBeanName("sqlSessionFactory");
        mapperScannerConfigurer.setBasePackage(basePackages.toString());

        return mapperScannerConfigurer;
    }

    /**
     * Same settings as sqlSessionFactory, but over orderDataSource and with three mapper XML
     * locations.
     */
    @Bean(name = "orderSqlSessionFactory")
    public SqlSessionFactory orderSqlSessionFactory(@Qualifier(value = "orderDataSource") DataSource dataSource) throws Exception {
        final SqlSessionFactoryBean sessionFactory = new SqlSessionFactoryBean();
        sessionFactory.setDataSource(dataSource);

        org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
        // 缓存开启
        configuration.setCacheEnabled(true);
        // 设置全局超时时间:3000秒
        configuration.setDefaultStatementTimeout(3000);
        // 开启下划线到驼峰的映射
        configuration.setMapUnderscoreToCamelCase(true);
        // 开启主键返回
        configuration.setUseGeneratedKeys(true);
        sessionFactory.setConfiguration(configuration);

        List<String> mapperXmlLocations = new ArrayList<>(16);
        // 订单数据库
        mapperXmlLocations.add("classpath*:com/brivitra/payorder/order/mvc/dal/orderdatabase/mapper/*Mapper.xml");
        mapperXmlLocations.add("classpath*:com/brivitra/payorder/route/mvc/dao/orderdatabase/mapper/*Mapper.xml");
        mapperXmlLocations.add("classpath*:com/brivitra/payorder/route/mvc/dal/orderdatabase/mapper/*Mapper.xml");
        List<Resource> resourceList = new ArrayList<>(256);
        PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
        for (String url : mapperXmlLocations) {
            Resource[] resources = pathMatchingResourcePatternResolver.getResources(url);
            if (resources != null && resources.length > 0) {
                Arrays.stream(resources).forEach(resource -> resourceList.add(resource));
            }
        }
        sessionFactory.setMapperLocations(resourceList.toArray(new Resource[resourceList.size()]));

        return sessionFactory.getObject();
    }

    @Bean(name = "orderMapperScannerConfigurer")
    public MapperScannerConfigurer orderMapperScannerConfigurer() {
        StringBuilder basePackages = new StringBuilder(512);
        // These three packages mirror the XML paths above, and none lies inside the default
        // scanner's package.
        basePackages.append("com.brivitra.payorder.order.mvc.dal.orderdatabase").append(System.lineSeparator())
                .append("com.brivitra.payorder.route.mvc.dao.orderdatabase").append(System.lineSeparator())
                .append("com.brivitra.payorder.route.mvc.dal.orderdatabase").append(System.lineSeparator());

        MapperScannerConfigurer mapperScannerConfigurer = new MapperScannerConfigurer();
        mapperScannerConfigurer.setSqlSessionFactoryBeanName("orderSqlSessionFactory");
        mapperScannerConfigurer.setBasePackage(basePackages.toString());

        return mapperScannerConfigurer;
    }

}
