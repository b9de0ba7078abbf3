/*
 * Marks a handler method for duplicate-submission guarding: the interceptor uses timeout and
 * timeUnit as the key's lifetime, prefixes the strategy's key, and throws message on a repeat.
 */
package com.norlarel.interceptor.idempotent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 声明该注解表示该接口方法为防重幂等方法
 * <code>timeUnit</code>设定为1秒，默认防重时间为1秒
 * 防重规则可以根据<code>strategy</code>进行指定，也可以自定义防重加签策略
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Idempotent {

    long timeout() default 1;

    /**
     * 默认为秒
     * @return 默认为秒
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    String message() default "操作过于频繁，请稍后再试";

    /**
     * Prepended verbatim to the strategy key and empty by default.
     */
    String prefix() default "";

    String strategy() default "default";
}
