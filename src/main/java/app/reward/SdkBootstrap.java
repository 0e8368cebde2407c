/*
 * Runs the one-time startup work once a config is in hand: it restarts the session clock, logs
 * whether data-center reporting is on, and hands the current config to the report scheduler.
 */
package app.reward;

import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.LogTool;

import app.net.SdkApiFacade;

/**
 * SdkApiFacade.init() 之后的启动任务：开始会话计时，按 SDK 配置定时上报数据中心事件。
 */
public class SdkBootstrap {

    /**
     * Once true it stays true, so later calls to start() return at once.
     */
    public static volatile boolean started;

    public static void start() {
        if (started) {
            return;
        }
        started = true;
        SessionClock.restart();
        // This may still be null if no config has loaded yet, and the log then reports false.
        SdkConfigBean.DataBean config = SdkConfigApi.config;
        LogTool.d("SDK 启动，数据中心上报：" + (config != null && !SdkApiFacade.isReportDisabled(config)));
        // 配置里关闭了上报或没有上报地址时 scheduleReport 自己返回
        SdkApiFacade.scheduleReport(config);
    }
}
