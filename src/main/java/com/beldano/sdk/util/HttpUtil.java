package com.beldano.sdk.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

    /**
     * "k1=v1&k2=v2" in the map's order (the text that is signed); null values are left out, as
     * they are not sent either.
     */
    public static String getParamStr(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The same text URL-encoded (UTF-8), as a form body or a link's query.
     */
    public static String getEncodedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * URL-encodes a value (UTF-8); null is "".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * POSTs a JSON body with the given Authorization header; returns the HTTP response code as
     * text ("200"), or "-1" when the request fails.
     */
    public static String sendPost(String url, String authorization, String json) {
        HttpURLConnection conn = null;
        try {
            conn = post(url, "application/json", authorization, json);
            return String.valueOf(conn.getResponseCode());
        } catch (Exception e) {
            LogTool.e("sendPost 失败：" + url + " " + e);
            return "-1";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Opens a POST of the UTF-8 body (Authorization header when given); the caller reads the answer.
     */
    public static HttpURLConnection post(String url, String contentType, String authorization, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        if (authorization != null) conn.setRequestProperty("Authorization", authorization);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        conn.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        return conn;
    }
}
