package com.norlarel.interceptor.ratelimit.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 限流属性配置类
 * 默认值与{@link com.norlarel.interceptor.ratelimit.annotation.RateLimit}一致
 */
@Data
@ConfigurationProperties(prefix = "norlarel.interceptor.ratelimit")
public class RateLimitProperties {
    /**
     * 自动配置，默认为启用状态
     */
    private boolean autoConfigure = true;

    /**
     * 全局限流开关，默认关闭
     */
    private boolean globalRateLimitEnabled = false;

    /**
     * 全局限流策略
     */
    private String limitType = "default";

    /**
     * 全局限流key前缀
     */
    private String prefix = "rate_limit:";

    /**
     * 全局限流次数
     */
    private int count = 100;

    /**
     * 全局限流时间窗口，单位为秒
     */
    private Long period = 60L;

    /**
     * 全局限流提示信息
     */
    private String message = "访问过于频繁，请稍后再试";
}
