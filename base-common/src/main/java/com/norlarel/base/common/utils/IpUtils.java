package com.norlarel.base.common.utils;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * <p>
 * 获取客户端IP
 */
public class IpUtils {

    /**
     * The first X-Forwarded-For entry when the header is there, else the remote address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.hasText(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
