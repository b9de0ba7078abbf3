package com.norlarel.interceptor.ratelimit.strategy;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.method.HandlerMethod;

/**
 * 限流策略接口
 *
 */
public interface RateLimitTypeStrategy {

    /**
     * 获取限流类型标识
     */
    String getLimitType();

    /**
     * 根据限流策略获取限流key
     */
    String getLimitKey(String spelKey, HandlerMethod handlerMethod, HttpServletRequest request);

}
