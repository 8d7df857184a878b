/*
 * Stand-in for Google's banner ad view (com.google.android.gms.ads.AdView): a plain, empty View
 * that serves no ad. loadAd does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain View here; the real AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served: nothing happens. */
    public void loadAd(AdRequest request) {
    }
}
