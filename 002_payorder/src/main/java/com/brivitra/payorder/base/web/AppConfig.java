package com.brivitra.payorder.base.web;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration class of the application context.
 */
@Configuration
@Import({ MybatisConfig.class, RedisConfig.class, DruidConfig.class, OrderDruidConfig.class, LogConfig.class, Swagger2Config.class })
public class AppConfig {
}
