/*
 * Builds a StringRedisTemplate on the connection factory the context supplies, so Redis keys and
 * values are written and read as plain strings.
 */
package com.brivitra.payorder.base.web;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis, from spring.redis.*: the route cache of OrderCacheUtils.
 */
public class RedisConfig {

    @Bean
    public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        return new StringRedisTemplate(redisConnectionFactory);
    }
}
