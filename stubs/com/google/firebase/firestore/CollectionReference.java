/**
 * Stand-in for the Cloud Firestore SDK: a collection of the in-memory database. add() stores the
 * document under an automatic id and answers later on the main thread; like the service, it refuses
 * a document over 1 MiB (size counted as Firestore documents it).
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CollectionReference {
    private static final String TAG = "FirebaseFirestore";
    private static final int MAX_DOCUMENT_BYTES = 1024 * 1024;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final FirebaseFirestore mFirestore;
    private final String mPath;

    CollectionReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mFirestore, mPath + "/" + documentPath);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        final DocumentReference ref = document(id.toString());
        final Map<String, Object> document = new HashMap<>(data);
        // 32 bytes per document, 16 for its name plus each path segment and 1, each field name and
        // string value and 1.
        int size = 48;
        for (String segment : ref.getPath().split("/")) {
            size += bytes(segment) + 1;
        }
        for (Map.Entry<String, Object> field : document.entrySet()) {
            size += bytes(field.getKey()) + bytes(String.valueOf(field.getValue())) + 2;
        }
        final int documentSize = size;
        final Task<DocumentReference> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (documentSize > MAX_DOCUMENT_BYTES) {
                    task.setException(new IllegalArgumentException("Document " + ref.getPath()
                            + " size " + documentSize + " exceeds the maximum of 1048576 bytes"));
                    return;
                }
                mFirestore.mDocuments.put(ref.getPath(), document);
                Log.d(TAG, "add " + ref.getPath() + " " + document);
                task.setResult(ref);
            }
        });
        return task;
    }

    private static int bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }
}
