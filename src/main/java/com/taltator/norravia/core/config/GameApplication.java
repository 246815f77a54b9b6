package com.taltator.norravia.core.config;

import android.app.Application;

/**
 * The manifest's application: the SDK's context, and MyActivityManager tracks its activities.
 */
public class GameApplication extends Application {
    private static GameApplication application;

    public static GameApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(MyActivityManager.getInstance());
    }
}
