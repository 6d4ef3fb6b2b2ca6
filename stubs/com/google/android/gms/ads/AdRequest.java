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

        /**
         * Keeps only the last id; the SDK collects every one added.
         */
        public Builder addTestDevice(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
