/*
 * Counts requests per key in Redis as a fixed window. Each call increments the key, and the expiry
 * is set when the count starts, so the count resets once the window ends.
 */
package com.norlarel.interceptor.ratelimit.handler;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.data.redis.core.StringRedisTemplate;

@ConditionalOnBean(StringRedisTemplate.class)
@ConditionalOnMissingBean(RedisRateLimiterHandler.class)
@RequiredArgsConstructor
public class RedisRateLimiterHandler {

    private final StringRedisTemplate redisTemplate;

    public boolean allowRequest(final String key, final int limit, final Long windowTime, final TimeUnit timeUnit) {
        Long increment = redisTemplate.opsForValue().increment(key, 1);
        // first hit in the window starts the expiry, as does a refused hit on a counter left without one
        if (Objects.nonNull(increment) && (Objects.equals(1L, increment)
                || (increment > limit && Objects.equals(-1L, redisTemplate.getExpire(key))))) {
            redisTemplate.expire(key, windowTime, timeUnit);
        }
        // With limit 3 and a 60-second window, calls 1 to 3 return true and call 4 returns false
        // until the key expires. A null increment also refuses the request.
        return Objects.nonNull(increment) && increment <= limit;
    }

}
