/*
 * MockMvc tests against the rate limit test app, run with Redis. Each limited endpoint allows one
 * call per one-second window. They check SpEL keys built from the body, parameters and headers,
 * recovery of a counter stored with no expiry, blank keys, the ip limit type, the global limit and
 * its ignore annotation, unknown limit types, and turning the starter off. The StringRedisTemplate
 * lets a test plant a counter directly under the key format the limiter uses.
 */
package com.norlarel.interceptor.ratelimit;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Needs Redis on 127.0.0.1:6379; every window is 1 second.
 */
@SpringBootTest
@AutoConfigureMockMvc
class RateLimitTest {

    /**
     * A refused call answers 429 unless the endpoint sets its own message.
     */
    static final ResultMatcher LIMITED = status().isTooManyRequests();

    @Autowired
    MockMvc mockMvc;

    @Autowired
    StringRedisTemplate redisTemplate;

    void expect(MockHttpServletRequestBuilder request, ResultMatcher result) throws Exception {
        mockMvc.perform(request).andExpect(result);
    }

    static MockHttpServletRequestBuilder body(String name) {
        // The name is pasted into the JSON unescaped, so test values must not contain quotes or
        // backslashes.
        return post("/body").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\"}");
    }

    @Test
    void bodyKeyLimitsPerValueUntilWindowEnds() throws Exception {
        // The echoed body shows that the controller still reads the body after the limiter has
        // read it for the key.
        expect(body("a"), content().json("{\"name\":\"a\"}"));
        // The second call in the window is refused, with the annotation's message as the reason.
        expect(body("a"), status().reason("slow down"));
        // Another name has its own counter.
        expect(body("b"), status().isOk());
        Thread.sleep(1100);
        // A new window resets the count for "a".
        expect(body("a"), status().isOk());
    }

    @Test
    void keyPartsAreEvaluatedAndJoined() throws Exception {
        expect(get("/params?name=x").header("X-User", "u"), status().isOk());
        // The header is named 'x-user' in the key but sent as "X-User"; the refusal shows the
        // lookup ignores case.
        expect(get("/params?name=x").header("X-User", "u"), LIMITED);
        // Changing either key part gives a new counter.
        expect(get("/params?name=x").header("X-User", "v"), status().isOk());
        expect(get("/params?name=y").header("X-User", "u"), status().isOk());
    }

    @Test
    void counterLeftWithoutExpiryGetsOne() throws Exception {
        // as left by a process that stopped between the first increment and the expiry
        redisTemplate.opsForValue().set("rate_limit:stuck,u", "5");
        // Key "rate_limit:stuck,u" is the prefix plus the parts "stuck" and "u" joined by a comma;
        // a count of 5 is over the limit of 1, so the call is refused.
        expect(get("/params?name=stuck").header("X-User", "u"), LIMITED);
        Thread.sleep(1100);
        // The call passes after 1.1 s, so the limiter gave the stranded key the one-second period
        // as its expiry.
        expect(get("/params?name=stuck").header("X-User", "u"), status().isOk());
    }

    @Test
    void blankKeyLetsRequestsThrough() throws Exception {
        // The header is absent, so the key is blank and neither call is counted.
        expect(get("/blank"), status().isOk());
        expect(get("/blank"), status().isOk());
    }

    @Test
    void ipLimitTypeKeysOnClientAddress() throws Exception {
        expect(get("/ip"), status().isOk());
        // MockMvc sends every request from the same default remote address, so the second call is
        // over the limit.
        expect(get("/ip"), LIMITED);
        // The forwarded address takes precedence over the remote address, giving a fresh key.
        expect(get("/ip").header("X-Forwarded-For", "::1"), status().isOk());
    }

    @Test
    void globalLimitAppliesToUnannotatedMethodsButNotIgnored() throws Exception {
        expect(get("/plain"), status().isOk());
        // The global limit covers the unannotated method, with the global message as the reason.
        expect(get("/plain"), status().reason("global"));
        expect(get("/ignored"), status().isOk());
        // The ignore annotation exempts the method from the global limit.
        expect(get("/ignored"), status().isOk());
    }

    @Test
    void unknownLimitTypeFails() {
        // The name "unknown" matches no strategy; the failure escapes perform with
        // IllegalArgumentException as its root cause.
        assertThatThrownBy(() -> mockMvc.perform(get("/unknown")))
                .rootCause().isInstanceOf(IllegalArgumentException.class);
    }

    @Nested
    @TestPropertySource(properties = "norlarel.interceptor.ratelimit.auto-configure=false")
    class Off {

        @Test
        void autoConfigureFalseTurnsTheLimiterOff() throws Exception {
            // Both calls pass because no limiter is installed.
            expect(get("/ip"), status().isOk());
            expect(get("/ip"), status().isOk());
        }
    }
}
