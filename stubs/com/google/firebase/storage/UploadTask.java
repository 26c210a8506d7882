/*
 * Stand-in for a Firebase Storage upload: a Task completed by StorageReference.putFile.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageMetadata mMetadata;

        TaskSnapshot(StorageMetadata metadata) {
            mMetadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return mMetadata;
        }
    }
}
