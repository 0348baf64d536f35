// Stand-in for Play Core's OnFailureListener (Google Play is not rebuilt).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
