/*
 * Spring Boot MockMvc tests that drive the test app's endpoints to check the idempotency guard.
 * They cover a repeat inside the window, per-prefix and per-strategy marks, the default guard on
 * unannotated methods, and the switch between the Redis and Caffeine handlers. Each nested class
 * starts its own context: WithoutRedis drops Redis auto-configuration and the global switch,
 * AppHandler adds a handler bean of its own, and Off disables the starter. All tests share the
 * MockMvc and the injected handler, and they pass or fail only through the status and reason each
 * request returns.
 */
package com.norlarel.interceptor.idempotent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.norlarel.interceptor.idempotent.handler.IdempotentHandler;
import com.norlarel.interceptor.idempotent.handler.impl.CaffeineIdempotentHandler;
import com.norlarel.interceptor.idempotent.handler.impl.RedisIdempotentHandler;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Needs Redis on 127.0.0.1:6379, except in {@link WithoutRedis}.
 */
@SpringBootTest
@AutoConfigureMockMvc
class IdempotentTest {

    /**
     * The status these tests take as a rejection when the endpoint sets no message of its own.
     */
    static final ResultMatcher REJECTED = status().isInternalServerError();

    @Autowired
    MockMvc mockMvc;

    /**
     * Optional, so a context with no IdempotentHandler bean still starts; the field is then null.
     */
    @Autowired(required = false)
    IdempotentHandler idempotentHandler;

    void expect(MockHttpServletRequestBuilder request, ResultMatcher result) throws Exception {
        mockMvc.perform(request).andExpect(result);
    }

    /**
     * The guard treats the same JSON body as the same request, as the helper below shows: {"n":1}
     * twice is rejected and {"n":2} passes.
     */
    static MockHttpServletRequestBuilder submit(String body) {
        return post("/submit").contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /** A repeat inside the window is rejected with the message; another body or the window's end passes. */
    void duplicateRejectedUntilWindowEnds() throws Exception {
        // The first submission sets the mark.
        expect(submit("{\"n\":1}"), status().isOk());
        // The repeat is refused, and the annotation's message "repeat" becomes the HTTP reason.
        expect(submit("{\"n\":1}"), status().reason("repeat"));
        // A different body gets its own mark, so it is not blocked by the {"n":1} mark.
        expect(submit("{\"n\":2}"), status().isOk());
        // The 1100 ms sleep assumes the test app's window is under that; if the timeout is raised,
        // the last step fails.
        Thread.sleep(1100);
        // Once the mark has expired, the same body is accepted again.
        expect(submit("{\"n\":1}"), status().isOk());
    }

    @Test
    void redisGuardsDuplicates() throws Exception {
        // Fails early with a type mismatch if Redis auto-configuration did not produce the Redis
        // handler, rather than failing later on timing.
        assertThat(idempotentHandler).isInstanceOf(RedisIdempotentHandler.class);
        duplicateRejectedUntilWindowEnds();
    }

    @Test
    void prefixesKeepSeparateMarks() throws Exception {
        expect(get("/prefixed"), status().isOk());
        expect(post("/prefixed"), status().isOk());
        // GET and POST share the path but use prefixes "a:" and "b:", so both first calls pass;
        // only the second GET hits an existing "a:" mark.
        expect(get("/prefixed"), REJECTED);
    }

    @Test
    void unannotatedMethodsGetTheDefaultGuard() throws Exception {
        expect(get("/plain"), status().isOk());
        // The unannotated method is guarded by the global default, and the rejection carries the
        // default message.
        expect(get("/plain"), status().reason("操作过于频繁，请稍后再试"));
        // "/ignored" carries @IdempotentIgnore; "/open/free" reaches the same method as "/plain"
        // yet passes twice, so this exemption depends on the URL, not on the handler method.
        for (String url : new String[]{"/ignored", "/ignored", "/open/free", "/open/free"}) {
            expect(get(url), status().isOk());
        }
    }

    @Test
    void appStrategyIsUsedByNameAndUnknownNameFails() throws Exception {
        expect(get("/custom").header("X-Token", "t1"), status().isOk());
        // The "header" strategy keys on X-Token, so token t1 repeated is rejected while t2 below
        // is fresh.
        expect(get("/custom").header("X-Token", "t1"), REJECTED);
        expect(get("/custom").header("X-Token", "t2"), status().isOk());
        // The strategy name "missing" matches no bean; the IllegalArgumentException escapes
        // perform instead of being turned into a status.
        assertThatThrownBy(() -> mockMvc.perform(get("/unknown")))
                .rootCause().isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * Without Redis auto-configuration, the built-in handler falls back to Caffeine; with the
     * global switch off, unannotated methods are not guarded.
     */
    @Nested
    @TestPropertySource(properties = {
            "spring.autoconfigure.exclude=org.springframework.boot.data.redis.autoconfigure.DataRedisAutoConfiguration",
            "norlarel.interceptor.idempotent.global-idempotent-enabled=false"})
    class WithoutRedis {

        @Test
        void caffeineGuardsDuplicates() throws Exception {
            // The same duplicate checks must hold with the in-memory handler.
            assertThat(idempotentHandler).isInstanceOf(CaffeineIdempotentHandler.class);
            duplicateRejectedUntilWindowEnds();
        }

        @Test
        void globalSwitchOffLeavesUnannotatedMethodsFree() throws Exception {
            // Both calls pass because the global guard is off in this context.
            expect(get("/plain"), status().isOk());
            expect(get("/plain"), status().isOk());
        }
    }

    /**
     * Imports a handler bean of the app's own, to check that it takes the place of the built-in
     * handler.
     */
    @Nested
    @Import(AppHandler.Config.class)
    class AppHandler {

        @TestConfiguration
        static class Config {
            @Bean
            IdempotentHandler rejectingHandler() {
                // Returns false for every key, expireTime and timeUnit; the test below shows that
                // a false answer rejects even a first request.
                return (key, expireTime, timeUnit) -> false;
            }
        }

        @Test
        void appHandlerReplacesTheBuiltInOne() throws Exception {
            expect(get("/custom").header("X-Token", "first"), REJECTED);
        }
    }

    /**
     * With auto-configure false, no guard is installed at all.
     */
    @Nested
    @TestPropertySource(properties = "norlarel.interceptor.idempotent.auto-configure=false")
    class Off {

        @Test
        void autoConfigureFalseTurnsTheStarterOff() throws Exception {
            // The same body twice passes, which could not happen if any guard were active.
            expect(submit("{\"off\":1}"), status().isOk());
            expect(submit("{\"off\":1}"), status().isOk());
        }
    }
}
