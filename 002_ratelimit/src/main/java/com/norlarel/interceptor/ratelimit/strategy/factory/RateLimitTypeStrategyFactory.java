/*
 * Indexes every RateLimitTypeStrategy bean by the type its getLimitType returns, so the
 * interceptor can look one up by the string in @RateLimit or in the properties.
 */
package com.norlarel.interceptor.ratelimit.strategy.factory;

import com.norlarel.interceptor.ratelimit.strategy.RateLimitTypeStrategy;
import com.norlarel.interceptor.ratelimit.strategy.impl.DefaultKeyLimitTypeStrategy;
import com.norlarel.interceptor.ratelimit.strategy.impl.IpLimitTypeStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;

/**
 * 限流策略工厂
 *
 */
@ImportAutoConfiguration({
        IpLimitTypeStrategy.class,
        DefaultKeyLimitTypeStrategy.class
})
public class RateLimitTypeStrategyFactory {

    private final Map<String, RateLimitTypeStrategy> strategies= new HashMap<>();

    public RateLimitTypeStrategyFactory(Map<String, RateLimitTypeStrategy> map) {
        // The bean-name keys of the injected map are dropped, and when two strategies report the
        // same type, the one put last wins.
        map.values().forEach(strategy -> strategies.put(strategy.getLimitType(), strategy));
    }

    public RateLimitTypeStrategy getStrategy(String strategyName) {
        if (strategyName == null || strategyName.trim().isEmpty()) {
            // Null or blank names fall back to the default entry without the unknown-name check
            // below.
            return strategies.get("default");
        }

        RateLimitTypeStrategy strategy = strategies.get(strategyName);
        if (Objects.isNull(strategy)) {
            throw new IllegalArgumentException("未知限流策略: " + strategyName);
        }
        return strategy;
    }

}
