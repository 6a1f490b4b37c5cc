package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for gms Tasks' Task: success or an exception that arrives later. Listeners run on the
 * main looper once the task is complete, also those added after that.
 */
public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete = false;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Completes the task, successfully when exception is null.
     */
    public synchronized void complete(Exception exception) {
        this.exception = exception;
        complete = true;
        for (Runnable runnable : waiting) {
            post(runnable);
        }
        waiting.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable runnable) {
        if (complete) {
            post(runnable);
        } else {
            waiting.add(runnable);
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
