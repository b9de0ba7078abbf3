/*
 * The Spring Boot app that the rate limit tests run: one endpoint per case, each with a count of 1
 * per one-second period unless it relies on the global limit, an unknown type, or the ignore
 * annotation.
 */
package com.norlarel.interceptor.ratelimit;

import com.norlarel.interceptor.ratelimit.annotation.RateLimit;
import com.norlarel.interceptor.ratelimit.annotation.RateLimitIgnore;

import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The app the tests run: a controller using the annotations.
 */
@SpringBootApplication
@RestController
public class RateLimitTestApplication {

    /**
     * "#body.name" reads the name field of the JSON body, so each name has its own one-per-second
     * counter.
     */
    @RateLimit(key = "#body.name", count = 1, period = 1, message = "slow down")
    @PostMapping("/body")
    public Map<String, Object> body(@RequestBody Map<String, Object> body) {
        return body;
    }

    /**
     * The parts on either side of ':' are evaluated separately; for name "stuck" and user "u" the
     * stored key is "rate_limit:stuck,u".
     */
    @RateLimit(key = "#request.name:#header['x-user']", count = 1, period = 1)
    @GetMapping("/params")
    public String params() {
        return "params";
    }

    /**
     * With no x-none header the key is blank, and such requests are not limited.
     */
    @RateLimit(key = "#header['x-none']", count = 1, period = 1)
    @GetMapping("/blank")
    public String blank() {
        return "blank";
    }

    /**
     * Keys on the client address through the "ip" strategy instead of a SpEL key.
     */
    @RateLimit(limitType = "ip", count = 1, period = 1)
    @GetMapping("/ip")
    public String ip() {
        return "ip";
    }

    /**
     * No strategy has this name, so calls fail with IllegalArgumentException.
     */
    @RateLimit(limitType = "unknown")
    @GetMapping("/unknown")
    public String unknown() {
        return "unknown";
    }

    /**
     * Limited only through the global settings.
     */
    @GetMapping("/plain")
    public String plain() {
        return "plain";
    }

    /**
     * Never limited, even by the global limit.
     */
    @RateLimitIgnore
    @GetMapping("/ignored")
    public String ignored() {
        return "ignored";
    }
}
