package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.app.Application;

/**
 * Application class that adds nothing to Application.
 */
public class YPYApplication extends Application {

    public static final String TAG = YPYApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
