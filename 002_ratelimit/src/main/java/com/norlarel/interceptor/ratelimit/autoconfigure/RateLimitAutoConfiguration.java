/*
 * Registers the rate-limit interceptor with Spring MVC for every path, but only when a
 * RedisTemplate bean exists and the auto-configure property is true or unset. The @Import turns
 * the strategy factory and the Redis counter handler into beans. The generated constructor injects
 * both, together with the bound properties, and addInterceptors hands all three to a single
 * interceptor instance.
 */
package com.norlarel.interceptor.ratelimit.autoconfigure;

import com.norlarel.interceptor.ratelimit.core.RateLimitInterceptor;
import com.norlarel.interceptor.ratelimit.handler.RedisRateLimiterHandler;
import com.norlarel.interceptor.ratelimit.properties.RateLimitProperties;
import com.norlarel.interceptor.ratelimit.strategy.factory.RateLimitTypeStrategyFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.data.redis.autoconfigure.DataRedisAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Slf4j
@AutoConfiguration(after = DataRedisAutoConfiguration.class)
@ConditionalOnBean(RedisTemplate.class)
@Import({RateLimitTypeStrategyFactory.class, RedisRateLimiterHandler.class})
@EnableConfigurationProperties(RateLimitProperties.class)
@ConditionalOnProperty(prefix = "norlarel.interceptor.ratelimit", value = "auto-configure", havingValue = "true", matchIfMissing = true)
@RequiredArgsConstructor
public class RateLimitAutoConfiguration implements WebMvcConfigurer {

    private final RateLimitProperties rateLimitProperties;
    private final RateLimitTypeStrategyFactory rateLimitTypeStrategyFactory;
    private final RedisRateLimiterHandler redisRateLimiterHandler;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        log.info("Rate limit auto configuration enabled");

        RateLimitInterceptor rateLimitInterceptor = new RateLimitInterceptor(rateLimitProperties, rateLimitTypeStrategyFactory, redisRateLimiterHandler);
        log.info("Rate limit interceptor added");
        registry.addInterceptor(rateLimitInterceptor).addPathPatterns("/**");
    }

}
