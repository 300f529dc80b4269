// Stand-in for Firebase Analytics (com.google.firebase.analytics): it keeps and logs the events it is given,
// and answers its app-instance id, made once per app, through a real play-services-tasks Task.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    /** Every event logged, in order: its name and parameters. */
    public static final List<Object[]> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;
    /**
     * A new id is made in every process, whereas Firebase keeps the app-instance id across
     * launches until app data is cleared or the app is reinstalled.
     */
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Object[]{name, params});
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Thread(() -> source.setResult(appInstanceId)).start();
        return source.getTask();
    }
}
