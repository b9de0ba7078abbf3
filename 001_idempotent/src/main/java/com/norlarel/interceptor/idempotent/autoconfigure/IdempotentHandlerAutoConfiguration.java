/*
 * Supplies the default duplicate-check store unless the application defines its own
 * IdempotentHandler bean. It runs before the interceptor configuration, so the handler exists when
 * that configuration is constructed. A StringRedisTemplate bean in the context selects the
 * Redis-backed handler. Otherwise an in-process Caffeine cache is used, which detects repeats only
 * within one JVM.
 */
package com.norlarel.interceptor.idempotent.autoconfigure;

import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;
import com.norlarel.interceptor.idempotent.handler.impl.CaffeineIdempotentHandler;
import com.norlarel.interceptor.idempotent.handler.impl.RedisIdempotentHandler;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * <p>
 * 自动配置处理器
 */
@AutoConfiguration(before = IdempotentAutoConfiguration.class)
@RequiredArgsConstructor
public class IdempotentHandlerAutoConfiguration {

    private final ApplicationContext applicationContext;

    @Bean
    @ConditionalOnMissingBean(IdempotentHandler.class)
    @ConditionalOnProperty(
            prefix = "norlarel.interceptor.idempotent",
            value = "auto-configure",
            havingValue = "true",
            matchIfMissing = true
    )
    public IdempotentHandler idempotentHandler() {
        try {
            // getBean throws when no such bean exists, and the catch turns that into the Caffeine
            // fallback instead of a startup failure.
            StringRedisTemplate redisTemplate = applicationContext.getBean(StringRedisTemplate.class);
            if (Objects.nonNull(redisTemplate)) {
                return new RedisIdempotentHandler(redisTemplate);
            }
        } catch (Exception ignored) {
            // 没有可用的redis时使用Caffeine
        }
        return new CaffeineIdempotentHandler();
    }
}
