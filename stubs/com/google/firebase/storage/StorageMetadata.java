/*
 * Stand-in for the metadata of a stored Firebase Storage object: only its reference.
 */
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference mReference;

    StorageMetadata(StorageReference reference) {
        mReference = reference;
    }

    public StorageReference getReference() {
        return mReference;
    }
}
