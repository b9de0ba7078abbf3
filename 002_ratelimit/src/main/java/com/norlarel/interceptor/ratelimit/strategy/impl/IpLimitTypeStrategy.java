/*
 * Rate limit key strategy, named "ip", that counts requests per client address.
 */
package com.norlarel.interceptor.ratelimit.strategy.impl;

import com.norlarel.base.common.utils.IpUtils;
import com.norlarel.interceptor.ratelimit.strategy.RateLimitTypeStrategy;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.method.HandlerMethod;

/**
 * 按客户端IP限流
 */
public class IpLimitTypeStrategy implements RateLimitTypeStrategy {

    @Override
    public String getLimitType() {
        return "ip";
    }

    @Override
    public String getLimitKey(String spelKey, HandlerMethod handlerMethod, HttpServletRequest request) {
        return IpUtils.getIpAddr(request);
    }

}
