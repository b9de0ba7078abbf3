/*
 * Decides for each request whether a controller method may run, by building a counter key and
 * asking the Redis handler whether that key is still under its limit. The settings come from the
 * method's @RateLimit when it has one; otherwise they come from the global properties, if global
 * limiting is enabled. The strategy chosen by limit type turns the configured key into the key
 * suffix. Going over the limit throws a 429 exception rather than returning false.
 */
package com.norlarel.interceptor.ratelimit.core;

import com.norlarel.base.common.exception.NorlaRelBaseException;
import com.norlarel.interceptor.ratelimit.annotation.RateLimit;
import com.norlarel.interceptor.ratelimit.annotation.RateLimitIgnore;
import com.norlarel.interceptor.ratelimit.handler.RedisRateLimiterHandler;
import com.norlarel.interceptor.ratelimit.properties.RateLimitProperties;
import com.norlarel.interceptor.ratelimit.strategy.RateLimitTypeStrategy;
import com.norlarel.interceptor.ratelimit.strategy.factory.RateLimitTypeStrategyFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Slf4j
@RequiredArgsConstructor
public class RateLimitInterceptor implements HandlerInterceptor {

    private final RateLimitProperties rateLimitProperties;
    private final RateLimitTypeStrategyFactory rateLimitTypeStrategyFactory;
    private final RedisRateLimiterHandler redisRateLimiterHandler;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Non-method handlers, and methods marked @RateLimitIgnore, pass without being counted.
        if (!(handler instanceof HandlerMethod handlerMethod) || handlerMethod.hasMethodAnnotation(RateLimitIgnore.class)) {
            return true;
        }

        boolean hasMethodAnnotation = handlerMethod.hasMethodAnnotation(RateLimit.class);
        if (hasMethodAnnotation) {
            RateLimit rateLimit = handlerMethod.getMethodAnnotation(RateLimit.class);
            String limitType = rateLimit.limitType();
            // An unknown limitType makes the factory throw IllegalArgumentException here, on every
            // request to that method.
            RateLimitTypeStrategy strategy = rateLimitTypeStrategyFactory.getStrategy(limitType);

            String spelKey = strategy.getLimitKey(rateLimit.key(), handlerMethod, request);
            // A blank strategy result, such as the default strategy's empty key, lets the request
            // through uncounted.
            if (StringUtils.isBlank(spelKey)) {
                log.warn("限流[ {} ]为空，请检查限流配置", rateLimit.key());
                return true;
            }
            String key = rateLimit.prefix() + spelKey;
            boolean allowed = redisRateLimiterHandler.allowRequest(key, rateLimit.count(), rateLimit.period(), rateLimit.timeUnit());
            if (!allowed) {
                throw new NorlaRelBaseException(HttpStatus.TOO_MANY_REQUESTS.value(), rateLimit.message());
            }
        }

        // This branch is skipped whenever the method carries @RateLimit, so a request is counted
        // at most once.
        if (!hasMethodAnnotation && rateLimitProperties.isGlobalRateLimitEnabled()) {
            RateLimitTypeStrategy strategy = rateLimitTypeStrategyFactory.getStrategy(rateLimitProperties.getLimitType());

            // No key is configured on this path, so with the default strategy the suffix is empty
            // and every request shares the one counter named by the prefix.
            String spelVal = strategy.getLimitKey("", handlerMethod, request);
            String key = rateLimitProperties.getPrefix() + spelVal;
            boolean allowed = redisRateLimiterHandler.allowRequest(key, rateLimitProperties.getCount(), rateLimitProperties.getPeriod(), TimeUnit.SECONDS);
            if (!allowed) {
                throw new NorlaRelBaseException(HttpStatus.TOO_MANY_REQUESTS.value(), rateLimitProperties.getMessage());
            }
        }

        return true;
    }
}
