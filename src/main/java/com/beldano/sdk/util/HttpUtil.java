package com.beldano.sdk.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
     * POSTs a JSON body with the given Authorization header; returns the HTTP response code as
     * text ("200"), or "-1" when the request fails.
     */
    public static String sendPost(String url, String authorization, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Authorization", authorization);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return String.valueOf(conn.getResponseCode());
        } catch (Exception e) {
            LogTool.e("sendPost 失败：" + url + " " + e);
            return "-1";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
