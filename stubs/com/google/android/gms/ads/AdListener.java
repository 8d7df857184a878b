/*
 * Stand-in for Google's ad listener (com.google.android.gms.ads.AdListener, obfuscated method
 * names): a() loaded, onAdFailedToLoad(int) failed, c() closed. All do nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    /** The ad failed to load; 3 is "no fill". */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The shown ad was closed. */
    public void c() {
    }
}
