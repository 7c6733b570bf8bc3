package com.ixralio.ringtonemaker;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application: keeps itself reachable for the helpers that have no context of their own.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // FileUtils.notifySystemToScan sends its broadcast through Utils.getApp().
        Utils.init(this);
    }
}
