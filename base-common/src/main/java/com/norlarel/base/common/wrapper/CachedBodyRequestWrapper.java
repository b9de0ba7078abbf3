/*
 * Request wrapper that reads a JSON body in full when it is built and replays it from the start on
 * every getInputStream or getReader call, so more than one reader sees the whole body. Non-JSON
 * requests keep the container's own stream, so form parameters still parse. Subclasses can change
 * what is replayed by overriding getBody.
 */
package com.norlarel.base.common.wrapper;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.springframework.util.StreamUtils;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * <p>
 * 缓存JSON请求体的请求包装类：构造时读完请求体，之后每次getInputStream/getReader都从头重放，
 * 拦截器读过请求体后controller仍能读到
 */
public class CachedBodyRequestWrapper extends ContentCachingRequestWrapper {

    public CachedBodyRequestWrapper(HttpServletRequest request) throws IOException {
        // The limit of Integer.MAX_VALUE caches the whole body in memory, whatever its size.
        super(request, Integer.MAX_VALUE);
        // Only a JSON body is read up front; a form post keeps its parameters.
        if (hasJsonBody(request)) {
            // Reading through the parent's stream is what fills its content cache; without this,
            // getContentAsByteArray would be empty until someone else had read the body.
            StreamUtils.drain(super.getInputStream());
        }
    }

    public static boolean hasJsonBody(HttpServletRequest request) {
        String contentType = request.getContentType();
        // Same test as CachedBodyFilter uses, so a wrapped request and a drained body always go
        // together.
        return contentType != null && contentType.toLowerCase().contains("json");
    }

    /**
     * The bytes that getInputStream and getReader replay.
     */
    protected byte[] getBody() {
        // Returns the bytes cached during construction.
        return getContentAsByteArray();
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // A non-JSON request gets the parent's stream, so the container can still parse form
        // parameters from it.
        if (!hasJsonBody(this)) {
            return super.getInputStream();
        }
        // A fresh stream on each call, so every reader starts at byte 0.
        ByteArrayInputStream body = new ByteArrayInputStream(getBody());
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // Finished once every cached byte has been read.
                return body.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads are offered.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                // Returns -1 at the end of the cached bytes.
                return body.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // Built on getInputStream, so the reader replays the same cached or escaped bytes.
        return new BufferedReader(new InputStreamReader(getInputStream(), getCharacterEncoding()));
    }
}
