/*
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login opens no Facebook activity, so no
 * activity result belongs to it: onActivityResult hands nothing on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
