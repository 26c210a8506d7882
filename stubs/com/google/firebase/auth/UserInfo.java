/* Stand-in for Firebase Auth's user info: a user's, or one of its sign-in providers', id, name and photo. */
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {
    private final String uid;
    private final String providerId;
    String displayName;
    Uri photoUrl;

    UserInfo(String uid, String providerId, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
