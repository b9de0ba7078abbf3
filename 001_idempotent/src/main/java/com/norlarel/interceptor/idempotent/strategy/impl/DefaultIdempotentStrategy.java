/*
 * Builds the duplicate-submission key as an MD5 of the client IP, the HTML-escaped request URI
 * and, when cached, the request body.
 */
package com.norlarel.interceptor.idempotent.strategy.impl;

import com.norlarel.base.common.utils.IpUtils;
import com.norlarel.base.common.utils.Md5Utils;
import com.norlarel.interceptor.idempotent.strategy.IdempotentStrategy;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.HtmlUtils;

/**
 * @description: 默认防重复提交策略实现
 *
 */
@ConditionalOnProperty(prefix = "norlarel.interceptor.idempotent",
        value = "auto-configure",
        havingValue = "true",
        matchIfMissing = true
)
public class DefaultIdempotentStrategy implements IdempotentStrategy {

    @Override
    public String getStrategyName() {
        return "default";
    }

    @Override
    public String getIdempotentKey(HttpServletRequest request) {
        // ContentCachingRequestWrapper only holds body bytes already read, so before the body is
        // consumed the array is empty and the key falls back to IP plus URI.
        if (request instanceof ContentCachingRequestWrapper cachingRequestWrapper) {
            byte[] bytes = cachingRequestWrapper.getContentAsByteArray();
            if (bytes.length > 0) {
                return Md5Utils.md5(IpUtils.getIpAddr(request) +
                        HtmlUtils.htmlEscape(request.getRequestURI()) + new String(bytes));
            }
        }
        // getRequestURI excludes the query string, so requests from one IP differing only in query
        // parameters share this key.
        return Md5Utils.md5(IpUtils.getIpAddr(request) + HtmlUtils.htmlEscape(request.getRequestURI()));
    }
}
