// Stand-in for the Alipay client SDK com.alipay.sdk.app.PayTask (not served). This is a billing
// stand-in: no payment is ever made, so every payV2 answers the "user cancelled / not paid" status
// 6001 with the order string echoed back; the order stays unpaid on the server.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    /**
     * Answers the pay request: resultStatus 6001 (not paid), memo, and the request in result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.d(TAG, "payV2 " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", orderInfo == null ? "" : orderInfo);
        return result;
    }
}
