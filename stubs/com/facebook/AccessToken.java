/*
 * Stand-in for the Facebook SDK's access token: a token the stand-in login hands out, the permissions
 * granted with it and the Graph data of the user it speaks for; the current one is kept in memory.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    final String user;

    public AccessToken(String token, Collection<String> permissions, String user) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
