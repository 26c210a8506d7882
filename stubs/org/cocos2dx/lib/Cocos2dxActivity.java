/*
 * Stand-in for the Cocos2d-x engine's activity. The engine (GL view, renderer, Lua) is not here: onCreate
 * readies Cocos2dxHelper and runOnGLThread runs the runnable on the UI thread, there being no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
