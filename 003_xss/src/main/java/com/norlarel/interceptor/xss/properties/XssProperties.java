package com.norlarel.interceptor.xss.properties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * XSS配置属性
 */
@Data
@ConfigurationProperties(prefix = "norlarel.interceptor.xss")
public class XssProperties {

    /**
     * 是否启用XSS功能
     */
    private boolean enabled = true;

    /**
     * 是否自动配置
     */
    private boolean autoConfigure = true;

    /**
     * 需要忽略XSS处理的URL模式列表
     */
    private List<String> ignoreUrls = new ArrayList<>();

    /**
     * 需要忽略XSS处理的HTTP方法列表
     */
    private List<String> ignoreMethods = new ArrayList<>();
}
