/*
 * Keeps pending data-center 2.0 events in a list that is loaded on first use and mirrored to
 * SharedPreferences as JSON. Every public method is synchronized on the class and loads the list
 * on first use. add and remove rewrite the whole JSON after each change. Reporting code takes a
 * copy through getEvents and later passes that copy's elements back to remove.
 */
package app.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心2.0 待上报事件：内存中一份，同时存入 SharedPreferences，进程重启后继续上报。
 * MMKVUtils.saveEventData 经 add 放入，SdkApiFacade.reportEventsV2 上报成功后 remove。
 */
public class EventCacheV2 {

    public static final String PREFS_NAME = "aw_sdk_event_cache";
    public static final String KEY = "event_v2";

    /**
     * Null until the first load. After that it is the only source, and the stored JSON is read
     * again only in a new process.
     */
    private static List<EventData> events;

    public static synchronized void add(EventData data) {
        if (data == null) {
            return;
        }
        load().add(data);
        save();
    }

    /**
     * 当前缓存的事件（副本）；上报成功后把同一列表交给 remove
     */
    public static synchronized List<EventData> getEvents() {
        // Copies the list but not the events, so the elements handed out are the same objects that
        // remove later matches.
        return new ArrayList<>(load());
    }

    public static synchronized void remove(List<EventData> reported) {
        if (Kits.Empty.check(reported)) {
            return;
        }
        List<EventData> list = load();
        for (EventData data : reported) {
            // 按对象移除，上报期间新加入的事件留下
            for (int i = 0; i < list.size(); i++) {
                // Compares by identity, not equals. An equal event added during the upload is a
                // different object, so it stays in the list.
                if (list.get(i) == data) {
                    list.remove(i);
                    break;
                }
            }
        }
        save();
    }

    /**
     * If no context is available yet, the list starts empty and exists in memory only. It is still
     * kept, so events stored earlier are not read in later in this process. A JSON string that
     * fails to parse is logged and also leaves an empty list, which the next save overwrites.
     */
    private static List<EventData> load() {
        if (events == null) {
            events = new ArrayList<>();
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                String json = prefs.getString(KEY, "");
                if (!Kits.Empty.check(json)) {
                    try {
                        List<EventData> saved = FastJsonUtils.toList(json, EventData.class);
                        if (saved != null) {
                            events.addAll(saved);
                        }
                    } catch (RuntimeException e) {
                        LogTool.e("读取缓存事件失败：" + e.getMessage());
                    }
                }
            }
        }
        return events;
    }

    private static void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, FastJsonUtils.toJson(events)).apply();
        }
    }

    private static SharedPreferences prefs() {
        // The application context is preferred and the activity is the fallback. With neither,
        // callers get null and skip both reading and writing.
        Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
