/*
 * Stand-in for Google Play services Task (com.google.android.gms.tasks): an operation that is
 * already complete, successfully or not; a listener added to it is called at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Called inline here; Play services runs it on the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
