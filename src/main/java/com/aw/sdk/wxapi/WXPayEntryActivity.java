package com.aw.sdk.wxapi;

/**
 * 微信支付回调入口（包名.wxapi.WXPayEntryActivity）：微信只把支付结果交到这里，处理与 WXEntryActivity 相同。
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
