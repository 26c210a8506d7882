package com.lansaren.piano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and reads what the game heard through the Lua bridge stand-in.
 */
public final class Game {

    public static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is posted to the main thread, delayed posts too. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
    }

    /** The strings Lua function luaFunctionId got, in order. */
    public static List<String> heard(int luaFunctionId) {
        String prefix = "callLuaFunctionWithString " + luaFunctionId + " ";
        List<String> heard = new ArrayList<>();
        for (String msg : logged("Cocos2dxLuaJavaBridge")) {
            if (msg.startsWith(prefix)) {
                heard.add(msg.substring(prefix.length()));
            }
        }
        return heard;
    }

    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
