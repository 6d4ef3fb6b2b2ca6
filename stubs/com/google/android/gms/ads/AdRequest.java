/*
 * Stand-in for the ad SDK's ad request and its builder, which no registry serves.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private final String testDevice;

    private AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        private String testDevice;

        /** Names a test device. */
        public Builder b(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest(testDevice);
        }
    }
}
