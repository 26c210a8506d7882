/* Stand-in for the Facebook login SDK's default audience: only the value the app sets. */
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
