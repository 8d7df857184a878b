/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package dev.valsalor.suscreen.settings;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    private PreferenceHelper prefs;
    private Context context;
    public VibrationHelper(Context context){
        this.context = context;
    }

    public void vibrate(long milliseconds){
        prefs = new PreferenceHelper(this.context);
        Vibrator vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
        // Starts a single vibration of the requested length and returns without waiting for it to
        // finish.
        vibrator.vibrate(milliseconds);
    }
}
