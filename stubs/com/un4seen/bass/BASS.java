/*
 * Stand-in for the BASS audio library, which no registry serves. The app only initialises and
 * frees it; the sound itself is made by the app's own EffectPlayer.
 */
package com.un4seen.bass;

public class BASS {
    private static boolean initialized;

    /**
     * Ignores its arguments and always succeeds, even when already initialised, where BASS fails.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        initialized = true;
        return true;
    }

    /** No plugin is shipped, so none loads: the handle is 0. */
    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    public static boolean BASS_PluginFree(int handle) {
        return true;
    }

    public static boolean BASS_Free() {
        boolean wasInitialized = initialized;
        initialized = false;
        return wasInitialized;
    }
}
