/*
 * Receives the user's choice on the privacy prompt: agree or reject.
 */
package com.beldano.sdk.callback;

/**
 * 隐私政策结果回调。
 */
public interface AwPrivacyListener {

    void onAgree();

    void onReject();
}
