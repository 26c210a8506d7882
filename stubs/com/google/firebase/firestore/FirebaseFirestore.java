/** Stand-in for the Cloud Firestore SDK: the database entry point; documents are kept in memory, no server here. */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore sInstance;
    final Map<String, Map<String, Object>> mDocuments = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
