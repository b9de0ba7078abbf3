package com.norlarel.interceptor.idempotent.handler;

import java.util.concurrent.TimeUnit;

/**
 * <b>实现该接口来自定义防重加签处理器</b>
 */
public interface IdempotentHandler {

    /**
     * <p>
     * 判断指定key是否满足防重复条件<br/>
     * 返回{@code true}表示签名为未存在，防重检查通过；返回{@code false}表示签名已存在，防重检查不通过（拦截请求）
     *
     * @param key        签名
     * @param expireTime 过期时间
     * @param timeUnit   时间单位
     *
     * @return {@code boolean}
     */
    boolean isDuplicateSubmit(String key, Long expireTime, TimeUnit timeUnit);
}
