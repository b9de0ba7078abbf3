/*
 * MockMvc tests that send the parameter text "<b>" and a JSON body with name "<i>" to endpoints
 * that echo both joined together, so the answer shows whether each one arrived escaped. The
 * default context shows cleaning and its three exemptions, Disabled checks that only @Xss methods
 * are cleaned, and Off checks that the starter installs nothing.
 */
package com.norlarel.interceptor.xss;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class XssTest {

    /**
     * The parameter and body value joined, as sent.
     */
    static final String SENT = "<b><i>";

    /**
     * The same two values after HTML escaping.
     */
    static final String CLEANED = "&lt;b&gt;&lt;i&gt;";

    @Autowired
    MockMvc mockMvc;

    void expect(MockHttpServletRequestBuilder request, String answer) throws Exception {
        // Every request carries both inputs, so one answer checks the parameter and the body
        // together.
        mockMvc.perform(request.param("text", "<b>").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"<i>\"}")).andExpect(content().string(answer));
    }

    @Test
    void parameterAndJsonBodyArriveEscaped() throws Exception {
        // The default setup cleans both the parameter and the body.
        expect(post("/plain"), CLEANED);
    }

    @Test
    void ignoredMethodUrlAndHttpMethodArriveAsSent() throws Exception {
        // Exempt by @XssIgnore, by URL pattern and by HTTP method in turn: "/open/plain" and PUT
        // reach the same method as the cleaned POST "/plain".
        expect(post("/ignored"), SENT);
        expect(post("/open/plain"), SENT);
        expect(put("/plain"), SENT);
    }

    @Nested
    @TestPropertySource(properties = "norlarel.interceptor.xss.enabled=false")
    class Disabled {

        @Test
        void onlyXssMethodsAreCleaned() throws Exception {
            expect(post("/plain"), SENT);
            // With cleaning disabled, @Xss still cleans its method.
            expect(post("/marked"), CLEANED);
        }
    }

    @Nested
    @TestPropertySource(properties = "norlarel.interceptor.xss.auto-configure=false")
    class Off {

        @Test
        void autoConfigureFalseTurnsTheStarterOff() throws Exception {
            // With the starter off, even @Xss has no effect.
            expect(post("/marked"), SENT);
        }
    }
}
