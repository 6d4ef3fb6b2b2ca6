/*
 * Stand-in for the ad SDK's banner size, which no registry serves. Only the size the app uses.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
