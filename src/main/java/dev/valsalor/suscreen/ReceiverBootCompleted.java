/*
 * Receiver that starts SuperService when the SmartScreen preferences ask for it: once when both
 * the boot-startup and service toggles are set, and again when double tap is set.
 */
package dev.valsalor.suscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import dev.valsalor.suscreen.Services.SuperService;

public class ReceiverBootCompleted extends BroadcastReceiver {

    private boolean bootStartupEnabled;
    private boolean serviceToggleEnabled;
    private String prefsName = "SmartScreen";

    private boolean getBooleanPref(Context mContext, String prefsName, String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        bootStartupEnabled = getBooleanPref(context, prefsName, "chk_boot_startup");
        serviceToggleEnabled = getBooleanPref(context, prefsName, "toggle_start");
        // Both flags are required; a missing key reads as false and skips this start.
        if (bootStartupEnabled && serviceToggleEnabled) {
            Intent serviceIntent = new Intent(context, SuperService.class);
            context.startService(serviceIntent);
        }
        // Checked independently of the block above, so with all three flags set startService is
        // called twice; a second call on a running service only delivers another start command.
        if (getBooleanPref(context, prefsName, "chk_double_tap")){
            Intent doubleTapIntent = new Intent(context, SuperService.class);
            context.startService(doubleTapIntent);
        }
    }
}
