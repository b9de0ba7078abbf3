/*
 * Contract for duplicate-submission strategies: a lookup name plus a key derived per request.
 */
package com.norlarel.interceptor.idempotent.strategy;

import jakarta.servlet.http.HttpServletRequest;

/**
 * @description: 幂等性策略类
 *
 */
public interface IdempotentStrategy {
    String getStrategyName();

    String getIdempotentKey(HttpServletRequest request);
}
