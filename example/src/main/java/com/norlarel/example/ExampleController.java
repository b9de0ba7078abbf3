/*
 * Example controller that shows the idempotency, rate limit and XSS annotations combined on single
 * endpoints, each method turning some features on and others off explicitly.
 */
package com.norlarel.example;

import com.norlarel.interceptor.idempotent.annotation.Idempotent;
import com.norlarel.interceptor.idempotent.annotation.IdempotentIgnore;
import com.norlarel.interceptor.ratelimit.annotation.RateLimit;
import com.norlarel.interceptor.ratelimit.annotation.RateLimitIgnore;
import com.norlarel.interceptor.xss.annotation.Xss;
import com.norlarel.interceptor.xss.annotation.XssIgnore;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    /**
     * 同一请求体5秒内只受理一次；请求体中的字符串被XSS转义（@Xss在xss.enabled=false时也清洗）
     */
    @Idempotent(timeout = 5, message = "请勿重复提交")
    @RateLimitIgnore
    @Xss
    @PostMapping("/orders")
    public Map<String, Object> createOrder(@RequestBody Map<String, Object> order) {
        // The echoed order shows the escaped strings that the controller received.
        return order;
    }

    /**
     * 每个name每分钟3次
     */
    @IdempotentIgnore
    @RateLimit(key = "#request.name", count = 3, period = 60)
    @GetMapping("/hello")
    public String hello(@RequestParam String name) {
        // Each distinct name value gets its own count of three per minute.
        return "hello " + name;
    }

    /**
     * 每个IP每分钟5次；参数原样到达
     */
    @IdempotentIgnore
    @RateLimit(limitType = "ip", count = 5, period = 60)
    @XssIgnore
    @GetMapping("/raw")
    public String raw(@RequestParam String text) {
        // Returned as sent, because @XssIgnore exempts this method even when cleaning is enabled.
        return text;
    }
}
