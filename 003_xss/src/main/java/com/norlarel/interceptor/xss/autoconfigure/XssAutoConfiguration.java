/*
 * Registers the XSS filter and binds XssProperties whenever
 * "norlarel.interceptor.xss.auto-configure" is "true" or unset; setting it to any other value
 * leaves requests untouched.
 */
package com.norlarel.interceptor.xss.autoconfigure;

import com.norlarel.interceptor.xss.core.XssFilter;
import com.norlarel.interceptor.xss.properties.XssProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * XSS自动配置类
 */
@AutoConfiguration
@EnableConfigurationProperties(XssProperties.class)
@ConditionalOnProperty(prefix = "norlarel.interceptor.xss", value = "auto-configure", havingValue = "true", matchIfMissing = true)
public class XssAutoConfiguration {

    /**
     * The filter gets the MVC handler mapping so it can look up the target controller method, and
     * check its annotations, before the DispatcherServlet runs.
     */
    @Bean
    public XssFilter xssFilter(XssProperties xssProperties, RequestMappingHandlerMapping requestMappingHandlerMapping) {
        return new XssFilter(xssProperties, requestMappingHandlerMapping);
    }
}
