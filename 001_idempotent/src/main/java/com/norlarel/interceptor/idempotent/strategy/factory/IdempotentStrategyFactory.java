/*
 * Indexes each injected IdempotentStrategy by the name it reports and hands one out by name, using
 * the "default" entry for a null or blank name and throwing for an unknown one.
 */
package com.norlarel.interceptor.idempotent.strategy.factory;

import com.norlarel.interceptor.idempotent.strategy.IdempotentStrategy;
import com.norlarel.interceptor.idempotent.strategy.impl.DefaultIdempotentStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * @description: 防重复提交策略工厂类
 *
 */
@ImportAutoConfiguration(DefaultIdempotentStrategy.class)
@ConditionalOnProperty(prefix = "norlarel.interceptor.idempotent",
        value = "auto-configure",
        havingValue = "true",
        matchIfMissing = true
)
public class IdempotentStrategyFactory {
    private final Map<String, IdempotentStrategy> strategies = new HashMap<>();

    public IdempotentStrategyFactory(Map<String, IdempotentStrategy> map) {
        // Incoming map keys are ignored and strategies are rekeyed by getStrategyName, so when two
        // report the same name the one iterated later replaces the other.
        map.values().forEach(strategy -> strategies.put(strategy.getStrategyName(), strategy));
    }

    public IdempotentStrategy getStrategy(String strategyName) {
        // trim() only serves this blank check; a padded name such as " default " is looked up
        // untrimmed, misses, and throws below.
        if (Objects.isNull(strategyName) || strategyName.trim().isEmpty()) {
            return this.strategies.get("default");
        }

        IdempotentStrategy strategy = this.strategies.get(strategyName);
        if (Objects.isNull(strategy)) {
            throw new IllegalArgumentException("未知幂等性策略: " + strategyName);
        }

        return strategy;
    }
}
