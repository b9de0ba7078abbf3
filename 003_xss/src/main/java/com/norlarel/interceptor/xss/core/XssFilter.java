/*
 * Servlet filter that decides for each request whether the controller sees escaped input. The
 * checks run in order: ignored HTTP methods and URL patterns pass the request through first, then
 * an @XssIgnore method, and only then does the enabled flag or an @Xss method cause cleaning. To
 * read annotations before dispatch, it asks the handler mapping for the target method itself. A
 * request that needs cleaning is replaced by an XssRequestWrapper for the rest of the chain.
 */
package com.norlarel.interceptor.xss.core;

import com.norlarel.interceptor.xss.annotation.Xss;
import com.norlarel.interceptor.xss.annotation.XssIgnore;
import com.norlarel.interceptor.xss.properties.XssProperties;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.http.server.PathContainer;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * XSS过滤器
 * 忽略的HTTP方法、URL和{@link XssIgnore}方法的请求原样放行；否则启用时或{@link Xss}方法的请求被清洗
 */
@RequiredArgsConstructor
public class XssFilter extends OncePerRequestFilter {

    private final XssProperties xssProperties;

    private final RequestMappingHandlerMapping requestMappingHandlerMapping;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        if (shouldClean(request)) {
            // Every later filter and the controller receive the wrapper, so they read escaped
            // parameters and body.
            request = new XssRequestWrapper(request);
        }
        filterChain.doFilter(request, response);
    }

    private boolean shouldClean(HttpServletRequest request) {
        // The parsed path is also cached on the request, where the pattern-based lookup in
        // getHandlerMethod reads it, so this line must run before that lookup.
        PathContainer path = ServletRequestPathUtils.parseAndCache(request).pathWithinApplication();
        if (xssProperties.getIgnoreMethods().stream().anyMatch(request.getMethod()::equalsIgnoreCase)
                || xssProperties.getIgnoreUrls().stream().anyMatch(url -> PathPatternParser.defaultInstance.parse(url).matches(path))) {
            return false;
        }
        HandlerMethod handlerMethod = getHandlerMethod(request);
        // @XssIgnore wins over both the enabled flag and @Xss.
        if (handlerMethod != null && handlerMethod.hasMethodAnnotation(XssIgnore.class)) {
            return false;
        }
        // When enabled, every remaining request is cleaned, including one with no matched method;
        // when disabled, only @Xss methods are.
        return xssProperties.isEnabled() || (handlerMethod != null && handlerMethod.hasMethodAnnotation(Xss.class));
    }

    private HandlerMethod getHandlerMethod(HttpServletRequest request) {
        try {
            HandlerExecutionChain chain = requestMappingHandlerMapping.getHandler(request);
            // Handlers that are not controller methods yield null, so only the enabled flag can
            // clean their requests.
            return chain != null && chain.getHandler() instanceof HandlerMethod handlerMethod ? handlerMethod : null;
        } catch (Exception e) {
            // No method matches (e.g. wrong HTTP method); the DispatcherServlet answers that itself.
            return null;
        }
    }
}
