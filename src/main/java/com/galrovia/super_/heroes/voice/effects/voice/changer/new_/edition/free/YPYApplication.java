package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import unnamed.BaseApp;

/**
 * Application class that adds nothing to BaseApp.
 */
public class YPYApplication extends BaseApp {

    public static final String TAG = YPYApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
