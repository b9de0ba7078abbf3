/*
 * The Spring Boot app that the XSS tests run; its endpoints differ only in path, HTTP method or
 * annotation, so each test isolates one of the filter's rules.
 */
package com.norlarel.interceptor.xss;

import com.norlarel.interceptor.xss.annotation.Xss;
import com.norlarel.interceptor.xss.annotation.XssIgnore;

import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The app the tests run: every method answers the parameter "text" and the body field "name" as they arrive.
 */
@SpringBootApplication
@RestController
public class XssTestApplication {

    /**
     * Two paths and two HTTP methods reach this one method, so any difference in their answers
     * comes from the filter's URL or method rules.
     */
    @RequestMapping(value = {"/plain", "/open/plain"}, method = {RequestMethod.POST, RequestMethod.PUT})
    public String plain(@RequestParam String text, @RequestBody Map<String, Object> body) {
        // E.g. "<b>" and "<i>" answer "<b><i>" when nothing was escaped.
        return text + body.get("name");
    }

    @XssIgnore
    @PostMapping("/ignored")
    public String ignored(@RequestParam String text, @RequestBody Map<String, Object> body) {
        // Same answer as plain, so only the annotation differs.
        return plain(text, body);
    }

    @Xss
    @PostMapping("/marked")
    public String marked(@RequestParam String text, @RequestBody Map<String, Object> body) {
        // Cleaned even when cleaning is disabled globally.
        return plain(text, body);
    }
}
