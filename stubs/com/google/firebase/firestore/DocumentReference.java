/** Stand-in for the Cloud Firestore SDK: a document path in the in-memory database. */
package com.google.firebase.firestore;

public class DocumentReference {
    private final FirebaseFirestore mFirestore;
    private final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(mFirestore, mPath + "/" + collectionPath);
    }

    public String getPath() {
        return mPath;
    }
}
