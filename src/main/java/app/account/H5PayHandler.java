/*
 * Builds a signed query string from the order and the session, appends it to the server's H5
 * payment URL and opens that URL in a web page dialog. When the page closes, a single final order
 * query decides between success, failure and cancel through PayResultChecker.
 */
package app.account;

import android.app.Dialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 支付：打开服务端的 H5 支付页，页面关闭后查询订单结果。
 */
public class H5PayHandler {

    /**
     * @param data  订单（payType 为 PAY_H5_ALIPAY / PAY_H5_WEIXIN）
     * @param h5Url 服务端下发的 H5 支付地址
     */
    public void openPayPage(PayData data, String h5Url) {
        // put skips null values, so missing fields are left out of both the query and the
        // signature rather than sent as "null".
        Map<String, String> params = new HashMap<>();
        put(params, "app_id", Constants.APP_ID);
        put(params, "token", MMKVUtils.getToken());
        put(params, "pay_type", data.getPayType());
        put(params, "amount", data.amount);
        put(params, "original_amount", data.original_amount);
        put(params, "amount_unit", data.amount_unit);
        put(params, "ext", data.ext);
        put(params, "item_id", data.goodsId);
        put(params, "item_name", data.goodsName);
        put(params, "notify_url", data.notify_url);
        put(params, "out_trade_no", data.orderNum);
        put(params, "site_uid", data.site_uid);
        put(params, "channel_id", ChannelManage.channelId);
        put(params, "package_name", DeviceUtil.getPackageName());
        put(params, "sdk_ver", "3.3.2");
        put(params, "time", String.valueOf(System.currentTimeMillis()));
        // The coupon is sent, as JSON, only when it exists and has a cdkey.
        if (!Kits.Empty.check(data.getCoupon()) && !Kits.Empty.check(data.getCoupon().cdkey)) {
            put(params, "coupon", FastJsonUtils.toJson(data.getCoupon()));
        }
        // sign is added last, so it is not part of its own input. Its value is the MD5 of the
        // key-sorted parameter string followed by the app key; sorting keeps it independent of
        // HashMap order.
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));

        // The joiner is "&" when h5Url already has a "?" and "?" otherwise. The values are encoded
        // here, while the signature was computed over the unencoded string.
        String url = h5Url + (h5Url.contains("?") ? "&" : "?") + HttpUtil.getEncodedParamStr(params);
        LogTool.d("h5 pay url :" + url);

        Dialog page = WebPageOpener.open(AwSDK.mActivity, url);
        // If open returns null, no page is shown and no result query is made.
        if (page != null) {
            // 用户关闭支付页后查询一次订单，给出成功、失败或取消
            page.setOnDismissListener(d -> new PayResultChecker().check(data, true));
        }
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) params.put(key, value);
    }
}
