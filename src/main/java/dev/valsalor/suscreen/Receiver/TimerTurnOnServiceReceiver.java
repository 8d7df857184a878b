/*
 * Starts SuperService and sets toggle_start only when the service is not already running, so a
 * running service is left untouched and repeated broadcasts start it once.
 */
package dev.valsalor.suscreen.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class TimerTurnOnServiceReceiver extends WakefulBroadcastReceiver{
    PreferenceHelper prefs;
    boolean toggleStart;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new PreferenceHelper(context);
        toggleStart = prefs.getBoolean2("toggle_start");
        if (!prefs.isServiceRunning(SuperService.class,context)) {
            prefs.setBoolean("toggle_start", true);
            context.startService(new Intent(context, SuperService.class));
        }
    }
}
