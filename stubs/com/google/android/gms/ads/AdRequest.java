/*
 * Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest) and its Builder
 * (obfuscated c(String) adds a test device): it carries nothing, since no ad is served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Test device id: ignored. */
        public Builder c(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
