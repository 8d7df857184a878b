/*
 * Stand-in for Google's full-screen ad (com.google.android.gms.ads.InterstitialAd): it serves no
 * ad. loadAd tells the listener there is no fill, so the ad is never loaded and show() shows
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad is served: the listener hears "no fill" at once. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    /** Is an ad loaded? Never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there never is one, so nothing happens. */
    public void show() {
    }
}
