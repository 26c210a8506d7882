/*
 * Stand-in for Play services Tasks: a result that completes once, with listeners that are called later on
 * the main thread, in the order they were added. The other stand-ins complete it with setResult or
 * setException.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes once; listeners added before then are queued and posted to the main thread on
 * completion, later ones are posted straight away.
 */
public class Task<TResult> {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final List<Runnable> mListeners = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(Exception exception) {
        Task<T> task = new Task<>();
        task.setException(exception);
        return task;
    }

    public void setResult(TResult result) {
        mResult = result;
        complete();
    }

    public void setException(Exception exception) {
        mException = exception;
        complete();
    }

    private void complete() {
        if (mComplete) {
            throw new IllegalStateException("Task is already complete");
        }
        mComplete = true;
        for (Runnable listener : mListeners) {
            sMainHandler.post(listener);
        }
        mListeners.clear();
    }

    public boolean isComplete() {
        return mComplete;
    }

    public boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            // Play services throws RuntimeExecutionException here instead.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return addListener(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    /**
     * The activity is ignored here, unlike Play services, which removes the listener when that
     * activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addListener(new Runnable() {
            @Override
            public void run() {
                if (mException == null) {
                    listener.onSuccess(mResult);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addListener(new Runnable() {
            @Override
            public void run() {
                if (mException != null) {
                    listener.onFailure(mException);
                }
            }
        });
    }

    private Task<TResult> addListener(Runnable listener) {
        if (mComplete) {
            sMainHandler.post(listener);
        } else {
            mListeners.add(listener);
        }
        return this;
    }
}
