package com.norlarel.interceptor.idempotent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 幂等性属性配置类
 *
 */
@Data
@ConfigurationProperties(prefix = "norlarel.interceptor.idempotent")
public class IdempotentProperties {
    /**
     * 自动配置，默认为启用状态
     */
    private boolean autoConfigure = true;

    /**
     * 全局幂等性开关
     */
    private boolean globalIdempotentEnabled = true;

    /**
     * 默认过期时间
     */
    private Long expireTime = 1L;

    /**
     * 默认幂等性前缀
     */
    private String prefix = "idempotent";

    /**
     * 幂等性策略
     */
    private String strategy = "default";

    /**
     * 忽略防重复提交的接口
     */
    private String[] ignoreUrls = new String[0];
}
