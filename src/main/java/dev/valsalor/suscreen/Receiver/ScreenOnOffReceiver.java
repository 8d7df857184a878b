/*
 * Reacts to screen-on and screen-off broadcasts by playing a sound for each. With the turbo
 * wakelock setting on, it also takes a partial wake lock half a second after the screen goes off
 * and releases it when the screen comes back. Each broadcast then starts SuperService with the
 * current screen state as the "screenOn" extra. SuperService registers a single instance for both
 * actions, so screenOn and wakeLock persist between broadcasts.
 */
package dev.valsalor.suscreen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.settings.SoundPlayer;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    private boolean screenOn;
    private SoundPlayer soundPlayer;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean turboWakelockEnabled;
    private PreferenceHelper prefs;

    /**
     * Posts WakeLockAcquirer 500 ms later on the calling thread's looper; with the setting off
     * nothing is posted, so no lock is taken.
     */
    private void scheduleWakeLock() {
        if (turboWakelockEnabled) {
            new Handler().postDelayed(new WakeLockAcquirer(), 500);
        }
    }


    class WakeLockAcquirer implements Runnable {

        @Override
        public void run() {
            // The screen came back on within the delay: ACTION_SCREEN_ON has already passed, so
            // nothing would release a lock taken now.
            if (screenOn) return;
            // A partial lock keeps the CPU running while the screen stays off. acquire() has no
            // timeout, so the lock is held until the next ACTION_SCREEN_ON releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "screen off");
            wakeLock.acquire();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        prefs = new PreferenceHelper(context);
        turboWakelockEnabled=prefs.getBoolean2("chk_settingTurboWakelock");
        soundPlayer = new SoundPlayer(context);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
            soundPlayer.playOnSound();
            // Releasing only a held lock covers screen-on broadcasts that arrive before any lock
            // was taken.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
            soundPlayer.playOffSound();
            scheduleWakeLock();
        }
        Intent serviceIntent = new Intent(context, SuperService.class);
        // For an action other than the two above, the previous screenOn value is sent unchanged.
        serviceIntent.putExtra("screenOn", screenOn);
        context.startService(serviceIntent);
    }
}
