/*
 * Holds one shared session start time in seconds: it is set when the class loads and moved to now
 * by restart().
 */
package app.reward;

/**
 * 本次会话的起始时间（秒）：SDK 启动和每次登录成功时记下，AuthManager 据此累计在线时长。
 */
public class SessionClock {

    /**
     * 会话开始的时间，单位秒（System.currentTimeMillis() / 1000）
     */
    public static volatile long startTime = System.currentTimeMillis() / 1000;

    /**
     * 从现在开始新的一段会话
     */
    public static void restart() {
        startTime = System.currentTimeMillis() / 1000;
    }
}
