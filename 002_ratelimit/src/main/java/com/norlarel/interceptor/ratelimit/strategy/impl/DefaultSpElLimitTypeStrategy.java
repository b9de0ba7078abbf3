/*
 * Builds a rate-limit key for the "default" strategy by evaluating a SpEL expression against the
 * current request. The IP, the headers and either the JSON body (POST and PUT) or the query
 * parameters (other methods) are exposed as variables in a restricted evaluation context. The
 * expression is split on colons, each part is evaluated separately, and the results are joined
 * into one key.
 */
package com.norlarel.interceptor.ratelimit.strategy.impl;

import cn.hutool.json.JSONObject;

import com.norlarel.base.common.utils.IpUtils;
import com.norlarel.interceptor.ratelimit.strategy.RateLimitTypeStrategy;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.MapAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.util.ContentCachingRequestWrapper;

public class DefaultSpElLimitTypeStrategy implements RateLimitTypeStrategy {

    @Override
    public String getLimitType() {
        return "default";
    }

    @Override
    @SneakyThrows
    public String getLimitKey(String limitExpression, HandlerMethod handlerMethod, HttpServletRequest request) {
        // An empty or null expression yields an empty key without touching the request.
        if (limitExpression == null || limitExpression.isEmpty()) {
            return "";
        }
        // 创建SpEl解析上下文（只读数据绑定，Map的key可作为属性读取，如 #body.name）
        SimpleEvaluationContext context = SimpleEvaluationContext
                .forPropertyAccessors(new MapAccessor(false), DataBindingPropertyAccessor.forReadOnlyAccess()).build();
        // The cache limit of Integer.MAX_VALUE lets the wrapper keep the whole body as it is read,
        // with no size cap.
        ContentCachingRequestWrapper requestWrapper = new ContentCachingRequestWrapper(request, Integer.MAX_VALUE);
        // 设置请求ip
        context.setVariable("id", IpUtils.getIpAddr(request));
        //如果为POST、PUT请求，则获取请求体参数
        if(List.of("POST", "PUT").contains(request.getMethod())){
            String body = requestWrapper.getReader().readAllAsString();
            // Text that is not a JSON object makes the constructor fail, and @SneakyThrows lets
            // that exception leave the method undeclared.
            JSONObject jsonObject = new JSONObject(body);
            // The JSON object itself is the variable "body", so #body.key reads its fields.
            context.setVariable("body", jsonObject);
        }else{
            //否则，获取参数列表
            Map<String, String[]> requestParams = request.getParameterMap();
            Map<String, String> params = new HashMap<>();
            for (String key : requestParams.keySet()) {
                // Each parameter is read as #request.key, and only the first value of a
                // multi-valued parameter is used.
                params.put(key, StringUtils.join(request.getParameter(key), ","));
            }
            context.setVariable("request", params);
        }
        //获取请求头，#header['key']读取，名称不区分大小写
        Map<String, String> headers = new LinkedCaseInsensitiveMap<>();
        // Header names that differ only in case land on one map entry, and getHeader supplies the
        // first value of a repeated header.
        request.getHeaderNames().asIterator().forEachRemaining(key -> {
            headers.put(key, request.getHeader(key));
        });
        context.setVariable("header", headers);
        //循环判断注解内容，是否用冒号相连了，比如 #body.key:#header['key']
        StringBuilder result = new StringBuilder();
        // Parts are concatenated with no separator, so "#header['a']:#id" with header "abc" and id
        // "def" gives "abcdef". A part cannot itself contain a colon.
        String[] keyParts = limitExpression.split(":");
        SpelExpressionParser parser = new SpelExpressionParser();
        for (String keyPart : keyParts) {
            Expression expression = parser.parseExpression(keyPart);
            // A part that evaluates to null adds nothing to the key instead of the text "null".
            String partValue = Optional.ofNullable(expression.getValue(context, String.class)).orElse("");
            result.append(partValue);
        }
        return result.toString();
    }
}
