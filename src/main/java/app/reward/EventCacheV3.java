/*
 * Holds pending data-center 3.0 events as Entry records, each pairing an event with a sys flag.
 * The list is loaded on first use and saved as JSON under its own key, in the same preferences
 * file as EventCacheV2. getEvents and getSysEvents return new lists holding the same event
 * objects. remove matches by identity, so removing the getEvents list drops every reported entry,
 * sys ones included. Methods are synchronized on this class, which is a separate lock from
 * EventCacheV2's.
 */
package app.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心3.0 待上报事件，内存中一份并存入 SharedPreferences。
 * SDK 自己的系统事件（sys）既上报给游戏的数据中心，也以 awsdk 的别名再报一次：getEvents 含全部事件，
 * getSysEvents 只含系统事件，remove(getEvents 的列表) 同时移除两者。
 */
public class EventCacheV3 {

    /**
     * Shares EventCacheV2's preferences file (see prefs below), so this key must stay distinct
     * from event_v2.
     */
    public static final String KEY = "event_v3";

    /**
     * 一条缓存：事件及是否为 SDK 系统事件
     */
    public static class Entry {
        public EventV3Data data;
        public boolean sys;

        /**
         * The no-argument constructor and public fields let the JSON library build Entry objects
         * when load reads the stored list.
         */
        public Entry() {
        }

        public Entry(EventV3Data data, boolean sys) {
            this.data = data;
            this.sys = sys;
        }
    }

    /**
     * Null until the first load. After that it holds every pending entry, sys and non-sys
     * together, in insertion order.
     */
    private static List<Entry> entries;

    public static synchronized void add(EventV3Data data, boolean sys) {
        if (data == null) {
            return;
        }
        // The whole list is serialized again on every add.
        load().add(new Entry(data, sys));
        save();
    }

    public static synchronized List<EventV3Data> getEvents() {
        List<EventV3Data> list = new ArrayList<>();
        for (Entry entry : load()) {
            list.add(entry.data);
        }
        return list;
    }

    /**
     * A sys event appears in both lists but has a single entry, so removing it through either list
     * removes it once.
     */
    public static synchronized List<EventV3Data> getSysEvents() {
        List<EventV3Data> list = new ArrayList<>();
        for (Entry entry : load()) {
            if (entry.sys) {
                list.add(entry.data);
            }
        }
        return list;
    }

    public static synchronized void remove(List<EventV3Data> reported) {
        if (Kits.Empty.check(reported)) {
            return;
        }
        List<Entry> list = load();
        for (EventV3Data data : reported) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by the identity of the wrapped event and removes one entry per reported
                // element. Given a list from getSysEvents, non-sys entries are left untouched.
                if (list.get(i).data == data) {
                    list.remove(i);
                    break;
                }
            }
        }
        save();
    }

    private static List<Entry> load() {
        if (entries == null) {
            entries = new ArrayList<>();
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                String json = prefs.getString(KEY, "");
                if (!Kits.Empty.check(json)) {
                    try {
                        List<Entry> saved = FastJsonUtils.toList(json, Entry.class);
                        if (saved != null) {
                            for (Entry entry : saved) {
                                // Entries whose event failed to parse are dropped here. Together
                                // with the null check in add, this keeps data non-null in every
                                // entry.
                                if (entry != null && entry.data != null) {
                                    entries.add(entry);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        LogTool.e("读取缓存事件失败：" + e.getMessage());
                    }
                }
            }
        }
        return entries;
    }

    private static void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, FastJsonUtils.toJson(entries)).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        // Reads the same file name as EventCacheV2, so clearing that preferences file clears both
        // caches.
        return context == null ? null : context.getSharedPreferences(EventCacheV2.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
