// Stand-in for Firebase Analytics: logEvent writes the event and its parameters to logcat and keeps it in loggedEvents.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** Every event logged in this process, as "name bundle". */
    public static final List<String> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.get(key));
        }
        synchronized (loggedEvents) { loggedEvents.add(sb.toString()); }
        Log.i("FirebaseAnalytics", sb.toString());
    }
}
