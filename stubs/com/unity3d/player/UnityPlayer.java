// Stand-in for the Unity engine's player view com.unity3d.player.UnityPlayer (not served): a
// FrameLayout with no engine behind it (the activity's lifecycle calls have nothing to drive) that
// records every message sent to the game through UnitySendMessage, so tests can read what the game
// would have received.
package com.unity3d.player;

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

    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Message m = new Message(object, method, message);
        sentMessages.add(m);
        Log.d(TAG, "UnitySendMessage " + m);
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Ends the player: its views are removed and it takes no more input.
     */
    public void quit() {
        quit = true;
        removeAllViews();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    /**
     * The game reads all input itself, so every event is taken while the player runs.
     */
    public boolean injectEvent(InputEvent event) {
        return !quit;
    }
}
