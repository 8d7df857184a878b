/*
 * Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest) and its Builder:
 * it carries nothing, since no ad is served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Names the app or tool that makes the request: ignored. */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
