/*
 * Stand-in for the ad SDK's banner size, which no registry serves. Only the size the app uses.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner size. */
    public static final AdSize g = new AdSize();
}
