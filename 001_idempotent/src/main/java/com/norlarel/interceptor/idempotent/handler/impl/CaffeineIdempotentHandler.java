/*
 * Keeps duplicate-check keys in an in-memory Caffeine cache, and each entry expires after the
 * duration passed with it. isDuplicateSubmit inserts a marker only if the key is absent.
 * PerEntryExpiry reads the duration stored inside that marker to set the entry's lifetime.
 */
package com.norlarel.interceptor.idempotent.handler.impl;

import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.NonNull;

/**
 * <p>
 * 基于Caffeine的防重复请求处理器
 */
public class CaffeineIdempotentHandler implements IdempotentHandler {

    final Cache<@NonNull String, ExpiringValue<Boolean>> cache;

    public CaffeineIdempotentHandler() {
        // Per-entry expiry needs expireAfter rather than a fixed expireAfterWrite, because each
        // call may bring a different timeout.
        cache = Caffeine.newBuilder()
                .expireAfter(new PerEntryExpiry())
                .maximumSize(Integer.MAX_VALUE)
                .build();
    }

    @Override
    public boolean isDuplicateSubmit(String key, Long expireTime, TimeUnit timeUnit) {
        ExpiringValue<Boolean> expiringValue = new ExpiringValue<>(Boolean.TRUE, expireTime, timeUnit);

        // putIfAbsent on the cache's map view is atomic. Of two concurrent calls with the same
        // key, only one sees null and returns true.
        ExpiringValue<Boolean> existingValue = cache.asMap().putIfAbsent(key, expiringValue);

        // 不存在
        return Objects.isNull(existingValue);
    }

    public static class ExpiringValue<T> {
        private final T data;
        private final long expiryDuration;
        private final TimeUnit timeUnit;

        public ExpiringValue(T data, long expiryDuration, TimeUnit timeUnit) {
            this.data = data;
            this.expiryDuration = expiryDuration;
            this.timeUnit = timeUnit;
        }

        public T getData() { return data; }
        public long getExpiryDuration() { return expiryDuration; }
        public TimeUnit getTimeUnit() { return timeUnit; }
    }

    public static class PerEntryExpiry implements Expiry<String, ExpiringValue<Boolean>> {
        @Override
        public long expireAfterCreate(@NonNull String key, @NonNull ExpiringValue<Boolean> value, long currentTime) {
            // Caffeine takes nanoseconds, so the stored duration is converted; for example, 1
            // SECONDS gives 1_000_000_000.
            return value.getTimeUnit().toNanos(value.getExpiryDuration());
        }

        @Override
        public long expireAfterUpdate(@NonNull String key, @NonNull ExpiringValue<Boolean> value, long currentTime, long currentDuration) {
            return value.getTimeUnit().toNanos(value.getExpiryDuration());
        }

        @Override
        public long expireAfterRead(@NonNull String key, @NonNull ExpiringValue<Boolean> value, long currentTime, long currentDuration) {
            // Returning the remaining duration means reads never extend an entry's life.
            return currentDuration;
        }
    }
}
