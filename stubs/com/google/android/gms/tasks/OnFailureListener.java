package com.google.android.gms.tasks;

/**
 * Stand-in for gms Tasks' failure listener.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
