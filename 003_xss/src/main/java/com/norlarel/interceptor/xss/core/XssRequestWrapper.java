/*
 * Request wrapper that HTML-escapes parameter values and the string values of a JSON body. The
 * body is escaped once, in the constructor: the cached raw bytes are parsed into a tree, the
 * string nodes are replaced, and the tree is written back to bytes. Overriding getBody makes the
 * parent's getInputStream and getReader replay these escaped bytes. Parameters are escaped anew on
 * each read, so the values underneath stay raw.
 */
package com.norlarel.interceptor.xss.core;

import com.norlarel.base.common.wrapper.CachedBodyRequestWrapper;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

/**
 * XSS请求包装类
 * 参数值与JSON请求体中的字符串值经HTML转义后交给controller
 */
public class XssRequestWrapper extends CachedBodyRequestWrapper {

    /**
     * The escaped JSON body, built once; null when the request has no JSON body.
     */
    private final byte[] escapedBody;

    public XssRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // The parent constructor has already drained the body, so the raw bytes are available
        // here; null for non-JSON requests is never read, because the parent replays getBody only
        // for JSON bodies.
        escapedBody = hasJsonBody(request) ? escapeJson(super.getBody()) : null;
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        // E.g. "<b>" becomes "&lt;b&gt;"; a missing parameter stays null.
        return value == null ? null : HtmlUtils.htmlEscape(value);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        // Each value is escaped into a new array, and null is kept for an absent name.
        return values == null ? null : Arrays.stream(values).map(HtmlUtils::htmlEscape).toArray(String[]::new);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> parameterMap = new LinkedHashMap<>();
        // Values come through getParameterValues, so they are escaped; the LinkedHashMap keeps the
        // parent's name order, and a new map is built on each call.
        super.getParameterMap().keySet().forEach(name -> parameterMap.put(name, getParameterValues(name)));
        return parameterMap;
    }

    @Override
    protected byte[] getBody() {
        return escapedBody;
    }

    private static byte[] escapeJson(byte[] body) {
        JsonMapper jsonMapper = JsonMapper.shared();
        try {
            // The result is Jackson's serialization of the tree, so the sent formatting is not
            // kept, only the values.
            return jsonMapper.writeValueAsBytes(escape(jsonMapper.readTree(body)));
        } catch (JacksonException e) {
            // Not valid JSON: passed on as sent, so the controller answers 400 as without XSS.
            return body;
        }
    }

    private static JsonNode escape(JsonNode node) {
        // Only string values are escaped; numbers, booleans, nulls and property names pass
        // unchanged, e.g. {"<k>":"<i>"} becomes {"<k>":"&lt;i&gt;"}.
        if (node.isString()) {
            return StringNode.valueOf(HtmlUtils.htmlEscape(node.asString()));
        }
        if (node instanceof ObjectNode objectNode) {
            // Strings come back as new nodes, so each value must be set back into its container
            // rather than changed where it is.
            objectNode.propertyNames().forEach(name -> objectNode.set(name, escape(objectNode.get(name))));
        }
        if (node instanceof ArrayNode arrayNode) {
            // Array elements are replaced by index in the same way.
            for (int i = 0; i < arrayNode.size(); i++) {
                arrayNode.set(i, escape(arrayNode.get(i)));
            }
        }
        // Containers are returned as the same, now updated, node.
        return node;
    }
}
