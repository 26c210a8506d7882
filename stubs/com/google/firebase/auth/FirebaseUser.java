/*
 * Stand-in for a Firebase Auth user, kept in memory: a new uid and id token, anonymous until a Facebook
 * id is linked to it, which gives it that Facebook user's name and photo and a "facebook.com" entry.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser extends UserInfo {
    private final String idToken = UUID.randomUUID().toString();
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser() {
        super(UUID.randomUUID().toString().replace("-", "").substring(0, 28), "firebase", null, null);
    }

    void addFacebook(String facebookId, String name) {
        displayName = name;
        photoUrl = Uri.parse("https://graph.facebook.com/" + facebookId + "/picture");
        providerData.add(new UserInfo(facebookId, "facebook.com", name, photoUrl));
    }

    public boolean isAnonymous() {
        return providerData.isEmpty();
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult(idToken));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().facebookSignIn(credential, this);
    }
}
