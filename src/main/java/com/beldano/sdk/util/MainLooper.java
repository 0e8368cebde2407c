/*
 * A single Handler bound to the main looper, used to post work to the UI thread from any thread.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class MainLooper extends Handler {

    private static MainLooper instance;

    private MainLooper(Looper looper) {
        super(looper);
    }

    public static synchronized MainLooper getInstance() {
        Looper mainLooper = Looper.getMainLooper();
        // Rebuilds the instance when it is missing or was created on a looper other than the
        // current main looper.
        if (instance == null || instance.getLooper() != mainLooper) {
            instance = new MainLooper(mainLooper);
        }
        return instance;
    }

    /**
     * 当前是否在主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
