/*
 * Receives device ids: both IMEI strings in one call, and the OAID in another.
 */
package com.beldano.sdk.callback;

/**
 * 设备标识回调（IMEI、OAID）。
 */
public interface DeviceCodeCallback {

    void onResultIMEI(String imei, String imei2);

    void onResultOAId(String oaid);
}
