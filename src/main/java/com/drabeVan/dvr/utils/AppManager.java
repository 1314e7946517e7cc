package com.drabeVan.dvr.utils;

import android.app.Activity;

import java.util.Stack;

/** Keeps the app's open activities in the order they were added. */
public class AppManager {

    private static AppManager instance;
    /**
     * A Stack keeps insertion order, with the activity added last on top.
     */
    private final Stack<Activity> activities = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
