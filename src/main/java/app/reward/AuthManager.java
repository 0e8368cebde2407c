/*
 * Decides, after login or real-name verification, which anti-addiction limit applies to the stored
 * user and arms a timer for it. scheduleRefresh cancels any pending task, asks the server whether
 * play may continue when EmulatorDetectUtil.a returns true, and then runs applyAuthStrategy.
 * applyAuthStrategy reads the cached user from MMKVUtils and branches on certification, adulthood
 * and Constants.NAME_AUTH_STRATEGY to enforcePlayLimit, scheduleWorkdayLimit or
 * scheduleExpireGuide, each of which stores its timer in the shared scheduledTask. The
 * expire-guide timer polls fetchUserInfo, and a certified reply goes through saveAuthResult, which
 * persists the user and restarts the cycle via scheduleRefresh.
 */
package app.reward;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.http.ApiError;
import app.net.SdkApiFacade;
import app.account.AuthNameDialog;
import app.account.ExitConfirmDialog;
import app.account.ExitHintDialog;
import app.account.UpdateDialog;

/**
 * 实名认证逻辑管理类
 */
public class AuthManager {

    /**
     * Handle of the pending anti-addiction timer. scheduleRefresh cancels it before planning
     * again, while the scheduling methods overwrite it with their new task. It is volatile because
     * it may be replaced from network callbacks as well as from the caller's thread.
     */
    public static volatile ScheduledFuture<?> scheduledTask;

    public static void reloadAuthState() {
        applyAuthStrategy();
    }

    /**
     * 保存实名认证结果
     */
    public static void saveAuthResult(int is_adult, int sex, int age, String birth_date, int left_play_time, String msg) {
        // Without a cached user nothing is saved, so no timer is planned again either.
        LoginResultBean.DataBean userBean = MMKVUtils.getUserInfo();
        if (userBean == null) {
            return;
        }
        //更新本地保存的信息
        long stayTime = (System.currentTimeMillis() / 1000 - SessionClock.startTime);
        userBean.online_time = (userBean.online_time + (int) stayTime);//累计用户在线时间
        userBean.is_cert = "1";//是否已实名认证 is_cert
        userBean.is_adult = is_adult;
        userBean.sex = sex;
        userBean.age = age;
        userBean.birth_date = birth_date;
        userBean.left_play_time = left_play_time;
        userBean.msg = msg;
        MMKVUtils.saveUserInfo(userBean);
        // Must follow the save, because scheduleRefresh and applyAuthStrategy read the user from
        // MMKVUtils again rather than taking it as an argument.
        scheduleRefresh();
    }

    public static void scheduleRefresh() {
        if (scheduledTask != null) {
            // Cancelled with interruption so that an old timer cannot fire a dialog for the
            // previous state.
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if(MMKVUtils.getUserInfo() == null){
            return;
        }

        if (!EmulatorDetectUtil.a(AwSDK.mActivity)) {//当前设备不是模拟器 本地直接初始化
            reloadAuthState();
        } else {//当前模拟器，需要检测服务器控制开关
            // Only an explicit is_allow_simulator of 0 shows the exit dialog. A null reply,
            // missing data, any other value or a failed request all fall back to the normal flow.
            SdkApiFacade.fetchRedWhiteConfig(new BaseHttpListener<RedWhiteConfigBean>() {
                @Override
                public void onNext(RedWhiteConfigBean redWhiteConfigBean) {
                    if (redWhiteConfigBean == null
                            || redWhiteConfigBean.data == null
                            || redWhiteConfigBean.data.is_allow_simulator != 0) {
                        reloadAuthState();
                        return;
                    }
                    //非法模拟器，直接弹窗提示须知
                    new ExitConfirmDialog().show();
                }

                @Override
                public void onFail(ApiError error) {
                    reloadAuthState();
                }
            });
        }
    }

    /**
     * 实名信息加载后的各种判别，因实名后刷新或一开始就实名，都需要走这一步
     */
    public static void applyAuthStrategy() {
        LoginResultBean.DataBean userBean = MMKVUtils.getUserInfo();
        if (userBean == null) {
            return;
        }
        //成年判断，首先要保证完成了实名认证，且成年 成年的直接进入不需要计算余额时间主动退出了
        //如果是成年，必须是已经实名，成年了才不需要管余额
        if (userBean.is_cert.equals("1")) {
            // The toast appears once, because the flag is cleared right after it so that later
            // refreshes stay silent.
            if (MMKVUtils.isShowAuthNameToast()) {
                ToastUtil.toast("您当前的实名信息已在国家防沉迷系统中注册完成，可直接进入游戏", 3000);
                MMKVUtils.setShowAuthNameToast(false);
            }
            AwSDKNotifier.notifyAuth(userBean.is_adult, userBean.sex, userBean.age, userBean.birth_date);
            // Certified adults get a version check and no timer at all.
            if (userBean.is_adult == 1) {
                UpdateDialog.startCheckVersion();
                return;
            }
        }

        //加载当天用户已经在线时间
        int onlineTime = userBean.online_time;
        LogTool.e("当天在线时间online_time:"+onlineTime);

        // Reached only for uncertified users and certified minors. The empty strategy relies on
        // the server's left_play_time, and NORMAL relies on the local daily total; uncertified
        // users under either get the expire guide.
        switch (Constants.NAME_AUTH_STRATEGY) {
            case "":
            case "NORMAL": {
                if (userBean.is_cert.equals("1")) {
                    if (Constants.NAME_AUTH_STRATEGY.equals("")) {
                        enforcePlayLimit(userBean.is_adult, userBean.left_play_time, userBean.msg, true);
                    } else {
                        scheduleWorkdayLimit(onlineTime);
                    }
                    return;
                }
                //未实名，启动补充实名引导任务
                scheduleExpireGuide(onlineTime);
                break;
            }
            // Certified minors under any other strategy get no timer.
            default: {//其余策略只处理未实名的情况
                if (!userBean.is_cert.equals("1")) {
                    scheduleExpireGuide(onlineTime);
                }
            }
        }

    }

    /**
     * 剩余游戏时长是否触发限制，触发时弹窗提示
     *
     * @param is_adult       是否成年
     * @param left_play_time 剩余游戏时长（秒）
     * @param msg            提示内容
     * @param updateVersion  是否检查版本
     * @return 是否已立即触发限制
     */
    public static boolean enforcePlayLimit(int is_adult, final int left_play_time, final String msg, boolean updateVersion) {
        // Does nothing and returns false for adults or for any non-empty strategy.
        if (is_adult == 1 || !Constants.NAME_AUTH_STRATEGY.equals("")) {
            return false;
        }
        // With fewer than 30 seconds left, the dialog shows at once and true is returned. For
        // example, 29 shows it now, while 1800 schedules the dialog for 30 minutes later.
        if (left_play_time < 30) {
            //剩余时长不足，直接弹窗
            ExitHintDialog.show(msg);
            return true;
        }
        if (updateVersion) {
            UpdateDialog.startCheckVersion();
        }
        scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(() -> ExitHintDialog.show(msg), left_play_time, TimeUnit.SECONDS);
        return false;
    }

    /**
     * 启动 限制工作日 工作日玩耍时长的任务
     */
    public static void scheduleWorkdayLimit(int onlineTime) {
        //节假日或工作日的时长限制
        int limit = Constants.IS_HOLIDAY ? Constants.HOLIDAY_LIMIT : Constants.WORKDAY_LIMIT;
        // For example, a limit of 3600 and an onlineTime of 3000 leave 600 seconds. A result of 30
        // or less, including a negative one once the limit has passed, shows the hint at once.
        int left_play_time = limit - onlineTime;
        //生成定时任务 周期：秒
        if (left_play_time <= 30) {
            notifyIndulgeHint();
        } else {
            UpdateDialog.startCheckVersion();
            scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(AuthManager::notifyIndulgeHint, left_play_time, TimeUnit.SECONDS);
        }
    }

    public static void notifyIndulgeHint() {
        // The dialog is shown on the calling thread, which is the executor thread when the timer
        // fires, while the app listener is posted through MainLooper.
        String msg = ResourceUtil.getString("aw_indulge_hint");
        ExitHintDialog.show(msg);
        MainLooper.getInstance().post(() -> {
            if (AwSDK.showIndulgeHintListener != null) {
                AwSDK.showIndulgeHintListener.onShow(msg);
            }
        });
    }

    /**
     * 启动补充延迟提交实名任务
     */
    public static void scheduleExpireGuide(int onlineTime) {
        boolean authFormShown = false;
        // Seconds left before the grace period runs out. At 30 or fewer, the verification form
        // shows now and the first poll waits a full EXPIRE_GUIDE interval instead.
        int leftSecond = Constants.EXP_LIMIT - onlineTime;
        if (leftSecond <= 30) {
            authFormShown = true;
            AuthNameDialog.show();
            leftSecond = Constants.EXPIRE_GUIDE;
        }
        // An interval of 30 seconds or less disables repeated polling. A single poll is scheduled
        // only if the form was not shown; otherwise nothing is armed.
        if (Constants.EXPIRE_GUIDE <= 30) {
            if (!authFormShown) {
                UpdateDialog.startCheckVersion();
                scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(AuthManager::fetchUserInfo, leftSecond, TimeUnit.SECONDS);
            }
            return;
        }
        if (!authFormShown) {
            UpdateDialog.startCheckVersion();
        }
        // For example, EXP_LIMIT 3600, onlineTime 600 and EXPIRE_GUIDE 300 give a first poll after
        // 2940 seconds, and then a poll 300 seconds after each one ends.
        scheduledTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(AuthManager::fetchUserInfo, leftSecond, Constants.EXPIRE_GUIDE, TimeUnit.SECONDS);
    }

    public static void fetchUserInfo() {
        // Polling needs a login token. Without one the call returns, and a repeating task simply
        // runs again later.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        SdkApiFacade.queryUserInfo(new BaseHttpListener<QueryUserInfoBean>() {
            @Override
            public void onNext(QueryUserInfoBean resultBean) {
                // A certified reply persists the result, and saveAuthResult then cancels this
                // polling task through scheduleRefresh. Any other reply reopens the form.
                if (resultBean != null && resultBean.data != null && resultBean.data.is_cert == 1) {
                    QueryUserInfoBean.DataBean userInfo = resultBean.data;
                    saveAuthResult(userInfo.is_adult, userInfo.sex, userInfo.age, userInfo.birth_date, userInfo.left_play_time, userInfo.msg);
                    return;
                }
                AuthNameDialog.show();
            }

            @Override
            public void onFail(ApiError error) {
                super.handleFail(error, false);
            }
        });
    }
}
