/*
 * Stand-in for a Firebase Storage reference: a path in the local folder that stands for the bucket.
 * putFile copies the local file there, later on the main thread; a missing local file fails the upload.
 * getDownloadUrl answers later on the main thread too, and fails for an object that is not there.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File mFile;

    StorageReference(File file) {
        mFile = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(mFile, path));
    }

    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mFile.getParentFile().mkdirs();
                    Files.copy(new File(uri.getPath()).toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    task.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(StorageReference.this)));
                } catch (Exception e) {
                    task.setException(e);
                }
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        final Task<Uri> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mFile.isFile()) {
                    task.setResult(Uri.fromFile(mFile));
                } else {
                    task.setException(new FileNotFoundException("Object does not exist: " + mFile));
                }
            }
        });
        return task;
    }
}
