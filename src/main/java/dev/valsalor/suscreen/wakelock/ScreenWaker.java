/*
 * Turns the screen on by acquiring a bright wake lock that forces the display to wake, with an
 * optional short vibration first. The vibration setting is read once, at construction.
 */
package dev.valsalor.suscreen.wakelock;

import android.content.Context;
import android.os.PowerManager;

import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.settings.VibrationHelper;

public class ScreenWaker {
    boolean vibrate;
    Context context;
    PowerManager powerManager;
    PreferenceHelper prefs;
    PowerManager.WakeLock wakeLock;

    public ScreenWaker(Context mContext, PowerManager powerManager){
        context = mContext;
        this.powerManager = powerManager;
        prefs = new PreferenceHelper(context);
        vibrate = prefs.getBoolean2("chk_settingVibrate");
    }

    public void wakeScreen(){
        try {
            if (vibrate){
                VibrationHelper vibrationHelper =new VibrationHelper(context);
                vibrationHelper.vibrate(30);
            }
            // ACQUIRE_CAUSES_WAKEUP switches the screen on as the lock is acquired, and
            // ON_AFTER_RELEASE keeps it lit a little after release. Each call creates a new lock
            // and overwrites the field.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "turn screen on");
            // The timed acquire releases the lock by itself after 5000 ms, so no explicit release
            // call is needed.
            wakeLock.acquire(5000);
        }catch (Exception e) {

        }

    }
}
