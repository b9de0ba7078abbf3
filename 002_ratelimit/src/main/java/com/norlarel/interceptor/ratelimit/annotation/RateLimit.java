package com.norlarel.interceptor.ratelimit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 限流注解
 * 不使用注解时可通过配置开启全局限流
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RateLimit {

    /**
     * 限流key，支持SPEL表达式
     */
    String key() default "";

    /**
     * 限流key前缀
     */
    String prefix() default "rate_limit:";

    /**
     * 限流时间窗口，单位由timeUnit决定
     */
    long period() default 60;

    /**
     * 限流次数
     */
    int count() default 100;

    /**
     * 时间单位，默认为秒
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * 限流策略
     * 限流类型，默认为默认策略
     */
    String limitType() default "default";

    /**
     * 限流提示信息
     */
    String message() default "访问过于频繁，请稍后再试";
}
