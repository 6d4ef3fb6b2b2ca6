/*
 * Stand-in for the ad SDK's ad listener, which no registry serves.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
