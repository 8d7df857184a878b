/*
 * Stand-in for Google's ad listener (com.google.android.gms.ads.AdListener): onAdLoaded,
 * onAdFailedToLoad(int) and onAdClosed. All do nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load; 3 is "no fill". */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The shown ad was closed. */
    public void onAdClosed() {
    }
}
