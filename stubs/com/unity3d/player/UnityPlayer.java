// Stand-in for the Unity engine's player view com.unity3d.player.UnityPlayer (not served): a
// FrameLayout that keeps the player state the activity drives and records every message sent to
// the game through UnitySendMessage, so tests can read what the game would have received.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /**
     * The activity that created the last player, as Unity keeps it for plugins.
     */
    public static Activity currentActivity;

    /**
     * Every UnitySendMessage call in call order.
     */
    public static final List<Message> sentMessages = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * One UnitySendMessage call: the game object, its method and the string argument.
     */
    public static class Message {
        public final String object;
        public final String method;
        public final String message;

        public Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "." + method + "(" + message + ")";
        }
    }

    /**
     * Player state as the activity drives it.
     */
    public boolean started;
    public boolean paused = true;
    public boolean hasWindowFocus;
    public boolean quit;
    public int lowMemoryCount;
    public Configuration lastConfiguration;
    public Intent lastIntent;
    /**
     * Input events handed to the player, in order.
     */
    public final List<InputEvent> injectedEvents = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Message m = new Message(object, method, message);
        sentMessages.add(m);
        Log.d(TAG, "UnitySendMessage " + m);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!quit) {
            paused = false;
        }
    }

    /**
     * Ends the player: it is paused for good and its views are removed.
     */
    public void quit() {
        quit = true;
        paused = true;
        started = false;
        removeAllViews();
    }

    public void windowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        lastConfiguration = new Configuration(newConfig);
    }

    public void lowMemory() {
        lowMemoryCount++;
    }

    public void newIntent(Intent intent) {
        lastIntent = intent;
    }

    /**
     * The game reads all input itself, so every event is taken while the player runs.
     */
    public boolean injectEvent(InputEvent event) {
        if (quit) {
            return false;
        }
        injectedEvents.add(event);
        return true;
    }
}
