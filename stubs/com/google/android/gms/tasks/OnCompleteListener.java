package com.google.android.gms.tasks;

/**
 * Stand-in for gms Tasks' completion listener.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
