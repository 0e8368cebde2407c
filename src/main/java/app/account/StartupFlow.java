/*
 * Continues startup after the version check by telling NoticeDialog the game's main screen is
 * ready.
 */
package app.account;

/**
 * 启动流程：版本检测之后的步骤。
 */
public class StartupFlow {

    /**
     * 跳过（或完成）版本检测后继续：进入游戏主界面后的弹窗（小游戏、公告、排行、绑定手机）
     */
    public static void proceed() {
        NoticeDialog.markGameMainReady();
    }
}
