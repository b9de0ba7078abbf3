/*
 * Registers the duplicate-submission interceptor with Spring MVC when the auto-configure property
 * is true or absent. The properties, the strategy factory and the handler beans come in through
 * the constructor. One interceptor instance is built from them and shared by all requests, so the
 * handler it uses must cope with concurrent calls. Paths listed as ignore URLs are excluded, so
 * requests to them never reach the interceptor.
 */
package com.norlarel.interceptor.idempotent.autoconfigure;

import com.norlarel.interceptor.idempotent.core.IdempotentInterceptor;
import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;
import com.norlarel.interceptor.idempotent.properties.IdempotentProperties;
import com.norlarel.interceptor.idempotent.strategy.factory.IdempotentStrategyFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * <p>
 * 自动配置类
 */
@RequiredArgsConstructor
@AutoConfiguration
@EnableConfigurationProperties({IdempotentProperties.class})
@ConditionalOnProperty(
        prefix = "norlarel.interceptor.idempotent",
        value = "auto-configure",
        havingValue = "true",
        matchIfMissing = true
)
@Slf4j
public class IdempotentAutoConfiguration implements WebMvcConfigurer {

    private final IdempotentProperties idempotentProperties;

    private final IdempotentStrategyFactory idempotentStrategyFactory;

    private final IdempotentHandler idempotentHandler;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Reads the bound properties flag. When it is false, no interceptor is added and requests
        // pass unguarded.
        if (idempotentProperties.isAutoConfigure()) {
            log.info("Idempotent auto configuration enabled");
            IdempotentInterceptor interceptor = new IdempotentInterceptor(idempotentHandler, idempotentStrategyFactory, idempotentProperties);
            log.info("Idempotent interceptor added");
            String[] ignoreUrls = idempotentProperties.getIgnoreUrls();

            registry.addInterceptor(interceptor)
                    .addPathPatterns("/**")
                    .excludePathPatterns(ignoreUrls);
        }
    }
}
