/*
 * Stand-in for the Facebook login SDK's login behaviour: only the one the app sets. k tells whether the
 * login may go through the Facebook app (FBLogin clears it; the stand-in login opens no app either way).
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK(true);

    private boolean k;

    LoginBehavior(boolean k) {
        this.k = k;
    }
}
