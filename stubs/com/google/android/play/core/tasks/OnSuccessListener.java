// Stand-in for Play Core's OnSuccessListener (Google Play is not rebuilt).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
