/*
 * Stores duplicate-check keys in Redis through an atomic set-if-absent with expiry, so repeats are
 * detected across instances that share that Redis.
 */
package com.norlarel.interceptor.idempotent.handler.impl;

import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * <p>
 * 基于redis的防重复请求处理器
 */
@RequiredArgsConstructor
public class RedisIdempotentHandler implements IdempotentHandler {

    private final StringRedisTemplate stringRedisTemplate;

    @Override
    public boolean isDuplicateSubmit(String key, Long expireTime, TimeUnit timeUnit) {
        Boolean result = stringRedisTemplate.opsForValue().setIfAbsent(key, "1", expireTime, timeUnit);
        // A null reply is treated as a rejection, the same as a key that already exists.
        return result != null && result;
    }
}
