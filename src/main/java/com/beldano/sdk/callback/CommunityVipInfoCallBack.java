/*
 * Receives community membership info as one JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 社区会员信息回调，json 为会员信息。
 */
public interface CommunityVipInfoCallBack {

    void onSuccessResult(String json);
}
