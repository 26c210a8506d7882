/*
 * Stand-in for Firebase Storage: there is no bucket here, so a local folder under java.io.tmpdir stands
 * for it and each stored object is a file at its remote path in that folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    final File mBucket = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-bucket");

    public static FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(mBucket);
    }
}
