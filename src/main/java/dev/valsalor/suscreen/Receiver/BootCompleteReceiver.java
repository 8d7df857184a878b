/*
 * After the device finishes booting, starts SuperService only when both the auto-start setting and
 * the main start toggle are on; other broadcasts cause no start.
 */
package dev.valsalor.suscreen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class BootCompleteReceiver extends BroadcastReceiver{
    Intent serviceIntent;
    PreferenceHelper prefs;
    boolean autoStartEnabled,toggleStart;

    @Override
    public void onReceive(Context context, Intent intent) {
        serviceIntent = new Intent(context, SuperService.class);
        prefs = new PreferenceHelper(context);
        autoStartEnabled = prefs.getBoolean2("chk_settingAutoStart");
        toggleStart = prefs.getBoolean2("toggle_start");
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Requiring toggle_start as well means a service that was switched off before the
            // reboot stays off.
            if (autoStartEnabled && toggleStart) {
                    context.startService(serviceIntent);
            }
        }
    }
}
