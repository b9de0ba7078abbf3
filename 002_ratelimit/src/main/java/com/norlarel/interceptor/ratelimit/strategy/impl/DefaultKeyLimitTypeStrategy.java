/*
 * Supplies the default strategy. An empty key yields an empty suffix, which lets annotated methods
 * through uncounted; any other key is handed to a new DefaultSpElLimitTypeStrategy.
 */
package com.norlarel.interceptor.ratelimit.strategy.impl;

import com.norlarel.interceptor.ratelimit.strategy.RateLimitTypeStrategy;

import jakarta.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.method.HandlerMethod;

public class DefaultKeyLimitTypeStrategy implements RateLimitTypeStrategy {

    @Override
    public String getLimitType() {
        return "default";
    }

    @Override
    @SneakyThrows
    public String getLimitKey(String spelKey, HandlerMethod handlerMethod, HttpServletRequest request) {
        // Only the empty string is caught here, so a whitespace key still goes to the delegate.
        if (StringUtils.isEmpty(spelKey)) {
            return "";
        }
        return new DefaultSpElLimitTypeStrategy().getLimitKey(spelKey, handlerMethod, request);
    }

}
