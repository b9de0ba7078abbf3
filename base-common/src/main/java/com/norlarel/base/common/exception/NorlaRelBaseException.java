/*
 * Exception that Spring MVC answers with its code as the HTTP status and its message as the
 * reason, because it is a ResponseStatusException.
 */
package com.norlarel.base.common.exception;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.web.server.ResponseStatusException;

/**
 * <p>
 * 基础异常：请求以异常的code作为HTTP状态码、message作为原因被拒绝
 */
public class NorlaRelBaseException extends ResponseStatusException {

    public NorlaRelBaseException(String message) {
        // Without a code, the status is 500.
        this(HttpStatus.INTERNAL_SERVER_ERROR.value(), message);
    }

    public NorlaRelBaseException(int code, String message) {
        // HttpStatusCode.valueOf rejects codes outside 100 to 999 with IllegalArgumentException.
        super(HttpStatusCode.valueOf(code), message);
    }
}
