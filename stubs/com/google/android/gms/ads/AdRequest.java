// Stand-in for the ad service's request: it holds the test devices named through its builder.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<String>();

        /** Adds a test device. */
        public Builder c(String device) {
            testDevices.add(device);
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest(new HashSet<String>(testDevices));
        }
    }
}
