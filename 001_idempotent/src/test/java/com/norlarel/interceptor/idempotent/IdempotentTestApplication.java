/*
 * The Spring Boot app that the idempotency tests run: a controller whose endpoints each use a
 * different guard setup (message, prefix, no annotation, ignore, named strategy), plus an app
 * strategy bean named "header" that keys on the X-Token header.
 */
package com.norlarel.interceptor.idempotent;

import com.norlarel.interceptor.idempotent.annotation.Idempotent;
import com.norlarel.interceptor.idempotent.annotation.IdempotentIgnore;
import com.norlarel.interceptor.idempotent.strategy.IdempotentStrategy;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The app the tests run: a controller using the annotations and an app strategy "header".
 */
@SpringBootApplication
@RestController
public class IdempotentTestApplication {

    /**
     * The message becomes the HTTP reason of the rejection.
     */
    @Idempotent(message = "repeat")
    @PostMapping("/submit")
    public String submit(@RequestBody String body) {
        return body;
    }

    /**
     * Shares its path with the POST below; the different prefixes keep the two methods' marks
     * apart.
     */
    @Idempotent(prefix = "a:")
    @GetMapping("/prefixed")
    public String prefixedA() {
        return "a";
    }

    @Idempotent(prefix = "b:")
    @PostMapping("/prefixed")
    public String prefixedB() {
        return "b";
    }

    /**
     * Unannotated, so only the global default can guard it; the second path reaches the same
     * method.
     */
    @GetMapping({"/plain", "/open/free"})
    public String plain() {
        return "plain";
    }

    /**
     * Exempt even when the global guard is on.
     */
    @IdempotentIgnore
    @GetMapping("/ignored")
    public String ignored() {
        return "ignored";
    }

    /**
     * Picks the strategy bean whose getStrategyName returns "header".
     */
    @Idempotent(strategy = "header")
    @GetMapping("/custom")
    public String custom() {
        return "custom";
    }

    /**
     * No bean has this name, so a request here fails with IllegalArgumentException.
     */
    @Idempotent(strategy = "missing")
    @GetMapping("/unknown")
    public String unknown() {
        return "unknown";
    }

    @Bean
    public IdempotentStrategy headerStrategy() {
        return new IdempotentStrategy() {
            @Override
            public String getStrategyName() {
                return "header";
            }

            @Override
            public String getIdempotentKey(HttpServletRequest request) {
                // The key is the raw X-Token value, so requests with equal tokens count as
                // repeats.
                return request.getHeader("X-Token");
            }
        };
    }
}
