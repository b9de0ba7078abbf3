/*
 * Checks each Spring MVC controller-method call against a short-lived key store and rejects
 * repeated submissions. preHandle picks the settings: IdempotentIgnore skips the method, an
 * @Idempotent annotation supplies them, and otherwise a properties-backed default applies, but
 * only while global guarding is on. handleIdempotent then gets a key builder from the strategy
 * factory, prefixes its key, and lets the handler record that key. A rejection surfaces as a
 * thrown exception, never as a false return.
 */
package com.norlarel.interceptor.idempotent.core;

import com.norlarel.base.common.exception.NorlaRelBaseException;
import com.norlarel.interceptor.idempotent.annotation.Idempotent;
import com.norlarel.interceptor.idempotent.annotation.IdempotentIgnore;
import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;
import com.norlarel.interceptor.idempotent.properties.IdempotentProperties;
import com.norlarel.interceptor.idempotent.strategy.IdempotentStrategy;
import com.norlarel.interceptor.idempotent.strategy.factory.IdempotentStrategyFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * <p>
 * 幂等拦截器
 */
@RequiredArgsConstructor
public class IdempotentInterceptor implements HandlerInterceptor {

    private final IdempotentHandler idempotentHandler;

    private final IdempotentStrategyFactory idempotentStrategyFactory;

    private final IdempotentProperties idempotentProperties;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (handler instanceof HandlerMethod method) {
            // This check comes first, so the ignore mark wins even when @Idempotent is also
            // present.
            if (method.hasMethodAnnotation(IdempotentIgnore.class)) {
                return true;
            }

            // Methods lacking @Idempotent are still guarded while the global switch is on, using the
            // expire time, prefix and strategy from the properties rather than the annotation defaults.
            Idempotent methodAnnotation = createDefaultIdempotent();
            if (method.hasMethodAnnotation(Idempotent.class)) {
                methodAnnotation = method.getMethodAnnotation(Idempotent.class);
            } else if (!idempotentProperties.isGlobalIdempotentEnabled()) {
                return true;
            }
            handleIdempotent(request, methodAnnotation, method);
        }
        return true;
    }

    private void handleIdempotent(HttpServletRequest request, Idempotent idempotent, HandlerMethod method) {
        IdempotentStrategy strategy = idempotentStrategyFactory.getStrategy(idempotent.strategy());
        // For example, prefix "order:" and strategy key "u1:/pay" give the stored key
        // "order:u1:/pay". Two requests collide only when both parts match.
        String key = idempotent.prefix() + strategy.getIdempotentKey(request);
        // True means the key was newly stored. False means it already existed within its window.
        boolean submit = idempotentHandler.isDuplicateSubmit(key, idempotent.timeout(), idempotent.timeUnit());
        if (!submit) {
            // The exception propagates out of preHandle, so the controller method never runs and
            // exception handling decides the response.
            throw new NorlaRelBaseException(idempotent.message());
        }
    }

    /**
     * The anonymous implementation reads the properties on each call, so timeout, prefix and
     * strategy follow the bound values. The unit is fixed to seconds, so an expire time of 5 gives
     * a five-second window.
     */
    private Idempotent createDefaultIdempotent() {
        return new Idempotent() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return Idempotent.class;
            }

            @Override
            public long timeout() {
                return idempotentProperties.getExpireTime();
            }

            @Override
            public TimeUnit timeUnit() {
                return TimeUnit.SECONDS;
            }

            @Override
            public String message() {
                return "操作过于频繁，请稍后再试";
            }

            @Override
            public String prefix() {
                return idempotentProperties.getPrefix();
            }

            @Override
            public String strategy() {
                return idempotentProperties.getStrategy();
            }
        };
    }
}
