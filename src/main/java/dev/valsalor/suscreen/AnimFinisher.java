package dev.valsalor.suscreen;

import android.app.Activity;

/**
 * Finishes the animation activity once its animation has run.
 */
public class AnimFinisher implements Runnable {
    /**
     * The activity is held until run, so it stays referenced while this is still pending.
     */
    private final Activity activity;

    public AnimFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
