/*
 * Thin wrappers over fastjson that convert objects to JSON text and back. Null input serializes to
 * an empty string, and null or empty text parses to null before fastjson is called; fastjson's own
 * exceptions still apply to malformed text.
 */
package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 与对象互转（fastjson）
 */
public class FastJsonUtils {

    public static String toJson(Object obj) {
        if (obj == null) {
            return "";
        }
        return JSON.toJSONString(obj);
    }

    /**
     * JSON 转对象，空串为 null
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * JSON 数组转列表，空串为 null
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseArray(json, clazz);
    }
}
