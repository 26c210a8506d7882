/* Stand-in for a Firebase Auth credential: the Facebook access token it carries. */
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
