package com.norlarel.base.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * <p>
 * MD5工具类
 */
public class Md5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        // Fixed to UTF-8, so the hash never depends on the platform charset. Null text throws
        // NullPointerException.
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
