/*
 * Keeps one interstitial ad loading or loaded. The constructor creates it and starts loading
 * immediately. A new instance is created and loaded after an ad is closed, or when showAd() finds
 * the current one not ready.
 */
package dev.valsalor.suscreen.settings;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    Context context;
    InterstitialAd interstitialAd;
    PreferenceHelper prefs;
    public AdManager(Context context){
        this.context = context;
        interstitialAd = createAd();
        loadAd();
        prefs = new PreferenceHelper(this.context);
    }

    private InterstitialAd createAd(){
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ad.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            // Each interstitial instance is shown once, so closing it builds and loads a fresh one
            // for the next showAd().
            @Override
            public void onAdClosed() {
                reloadAd();
            }
        });
        return ad;
    }
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
    }

    private void reloadAd(){
        interstitialAd = createAd();
        loadAd();
    }

    public void showAd(){
        // If the ad has not finished loading, it is replaced and loading restarts. Repeated calls
        // before the load completes therefore restart loading each time.
        if(interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }else
            reloadAd();
    }

}
