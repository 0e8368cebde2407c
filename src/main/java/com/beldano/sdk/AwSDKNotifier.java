/*
 * Delivers SDK results back to the game. Each static method posts a lambda through MainLooper, and
 * that lambda reads the matching listener from AwSDK's static fields only when it runs, calling it
 * if non-null and otherwise dropping the event. A listener registered or replaced before the
 * lambda runs is therefore the one that receives the event. The pay and community-vip methods copy
 * the field into a local first, so the null check and the call use the same reference.
 */
package com.beldano.sdk;

import android.util.Log;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.CommunityVipInfoCallBack;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

public class AwSDKNotifier {
    /**
     * 通知：是否同意隐私政策
     *
     * @param isAgree true：同意隐私政策；false：不同意隐私协议
     */
    public static void notifyAwPrivacy(boolean isAgree) {
        // Logged at error level whether or not a listener exists; with no listener the user's
        // choice is dropped.
        LogTool.e(isAgree + "");
        MainLooper.getInstance().post(() -> {
            if (AwSDK.awPrivacyListener != null) {
                if (isAgree) {
                    AwSDK.awPrivacyListener.onAgree();
                } else {
                    AwSDK.awPrivacyListener.onReject();
                }
            }
        });
    }

    /**
     * 登录成功，登出回调
     *
     * @param data             登录结果，为空时回调登出
     * @param logoutType 登出时回调的状态
     */
    public static void notifyUserInfo(LoginResultBean.DataBean data, int logoutType) {
        // A null data means logout. logoutType is passed on only in that case.
        MainLooper.getInstance().post(() -> {
            // Unlike the other notifiers, a missing login listener is logged as an error rather
            // than skipped silently.
            if (AwSDK.mLoginListener != null) {
                if (data != null) {
                    AwSDK.mLoginListener.onLoginSuccess(data);
                } else {
                    AwSDK.mLoginListener.onLogout(logoutType);
                }
            } else {
                LogTool.e("LoginCallback is null !!!");
            }
        });
    }

    /**
     * 通知 IMEI
     */
    public static void notifyIMEI() {
        MainLooper.getInstance().post(() -> {
            // Both IMEI values are read from Constants when the lambda runs, not when notifyIMEI
            // is called, and they are passed on with no emptiness check.
            if (AwSDK.deviceCodeCallback != null) {
                String imei = Constants.IMEI;
                String imei2 = Constants.IMEI2;

                AwSDK.deviceCodeCallback.onResultIMEI(imei, imei2);
                Log.d(LogTool.TAG_PUBLIC, "notifyIMEI：" + imei + "，imei2：" + imei2);
            }
        });
    }

    public static void notifyOAId() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                // OAID is read from Constants at run time and goes to the same deviceCodeCallback
                // as the IMEI values.
                String oaid = Constants.OAID;
                AwSDK.deviceCodeCallback.onResultOAId(oaid);
                Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + oaid);
            }
        });
    }

    public static void notifyGameUserInfo(String json) {
        MainLooper.getInstance().post(() -> {
            // The JSON string is passed through unparsed, and is logged only when a callback
            // exists.
            if (AwSDK.gameUserDataCallback != null) {
                AwSDK.gameUserDataCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + json);
            }
        });
    }

    public static void notifyGameConfigInfo(String json) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameConfigDataCallback != null) {
                AwSDK.gameConfigDataCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + json);
            }
        });
    }

    /**
     * 用户实名认证回调接口
     *
     * @param isAdult   是否成年
     * @param sex       性别
     * @param age       年龄
     * @param birthDate 生日
     */
    public static void notifyAuth(int isAdult, int sex, int age, String birthDate) {
        MainLooper.getInstance().post(() -> {
            // The values go to the listener exactly as given; the log line records them at error
            // level just before the call.
            if (AwSDK.userAuthListener != null) {
                LogTool.e("isAdult：" + isAdult + ",sex:" + sex + ",age:" + age + ",birthDate:" + birthDate);
                AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthDate);
            }
        });
    }


    public static void notifyRefreshTokenFailListener() {
        MainLooper.getInstance().post(() -> {
            // Carries no details; the listener learns only that a token refresh failed.
            if (AwSDK.refreshTokenFailListener != null) {
                AwSDK.refreshTokenFailListener.onFail();
            }
        });
    }

    /**
     * 支付成功回调
     *
     * @param orderNum 订单id
     * @param orderNo 订单号
     * @param money   支付金额
     */
    public static void paySuccessListener(String orderNum, String orderNo, String money) {
        MainLooper.getInstance().post(() -> {
            // Reading the volatile field once into a local keeps the check and the call on the
            // same listener, even if AwSDK.mPayListener is replaced or cleared in between.
            PayListener listener = AwSDK.mPayListener;
            if (listener != null) {
                listener.onSuccess(orderNum, orderNo, money);
            }
        });

    }

    public static void payFinishListener() {
        MainLooper.getInstance().post(() -> {
            // Carries no order data, unlike the PayListener callbacks; it reaches the listener set
            // through AwSDK.setPayFinishListener.
            PayFinishListener listener = AwSDK.mPayFinishListener;
            if (listener != null) {
                listener.onFinish();
            }
        });
    }

    /**
     * 支付取消回调
     */
    public static void payCancelListener(String orderNum) {
        MainLooper.getInstance().post(() -> {
            PayListener listener = AwSDK.mPayListener;
            if (listener != null) {
                listener.onCancel(orderNum);
            }
        });

    }

    public static void payFailListener(String orderNum, String orderNo, String loginName, String errMsg) {
        MainLooper.getInstance().post(() -> {
            // All four values are forwarded as given, including a possibly null errMsg, since none
            // is checked here.
            PayListener listener = AwSDK.mPayListener;
            if (listener != null) {
                listener.onFail(orderNum, orderNo, loginName, errMsg);
            }
        });

    }

    public static void notifyExchangeGameProp(String json) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.exchangeGamePropCallback != null) {
                AwSDK.exchangeGamePropCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyExchangeGameProp：" + json);
            }
        });
    }

    public static void notifyGameIssued(String json) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameIssuedListener != null) {
                // Here the log line comes before the call, so the JSON is logged even if issued
                // throws.
                Log.d(LogTool.TAG_PUBLIC, "gameIssued：" + json);
                AwSDK.gameIssuedListener.issued(json);
            }
        });
    }

    public static void notifyCommunityVipInfo(String json) {
        MainLooper.getInstance().post(() -> {
            // Reads the callback stored by AwSDK.getCommunityVipInfo; it is not cleared
            // afterwards, so later notifications reach the same callback.
            CommunityVipInfoCallBack communityVipInfoCallBack = AwSDK.communityVipInfoCallBack;
            if (communityVipInfoCallBack != null) {
                communityVipInfoCallBack.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyCommunityVipInfo：" + json);
            }
        });
    }
}
