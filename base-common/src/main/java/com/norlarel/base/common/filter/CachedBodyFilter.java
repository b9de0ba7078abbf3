/*
 * Filter that wraps each request with a JSON body in a CachedBodyRequestWrapper, so the
 * interceptors can read the body for their keys and the controller can still read it afterwards;
 * other requests pass through as they are.
 */
package com.norlarel.base.common.filter;

import com.norlarel.base.common.wrapper.CachedBodyRequestWrapper;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * <p>
 * 将带JSON请求体的请求包装为{@link CachedBodyRequestWrapper}，拦截器可读取请求体（防重、限流key），controller仍可读取
 */
public class CachedBodyFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // Matches any content type containing "json" in any case, e.g.
        // "application/json;charset=UTF-8" or "application/problem+json".
        if (CachedBodyRequestWrapper.hasJsonBody(request)) {
            request = new CachedBodyRequestWrapper(request);
        }
        filterChain.doFilter(request, response);
    }
}
