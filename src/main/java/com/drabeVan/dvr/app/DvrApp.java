package com.drabeVan.dvr.app;

import android.app.Application;

import com.drabeVan.dvr.crash.CrashHandler;

/**
 * The application: a singleton that holds the DVR mode and busy flags, and installs the crash
 * handler at start.
 */
public class DvrApp extends Application {

    /**
     * Set in onCreate. Before that, getInstance returns null.
     */
    private static DvrApp instance;

    /**
     * Plain static fields that any screen reads and writes.
     */
    public static boolean playbackMode;
    public static boolean captureBrowseMode;
    public static boolean settingMode;
    public static boolean isTaskRunning;
    public static boolean isRequestRunning;
    public static boolean isLoadingThumbnails;

    public int state;

    public static DvrApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is set, so code reached from init can already use getInstance.
        CrashHandler.getInstance().init(this);
    }
}
