/*
 * Starts SuperService in response to broadcasts carrying an isService or isServiceDoubleTap extra,
 * such as the one ServiceSmartScreen sends from onDestroy.
 */
package dev.valsalor.suscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.PhoneCallReceiver.CallState;

public class ReceiverServiceOff extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean serviceOff = intent.getBooleanExtra("isService", false);
        // Skipped while CallState.active is set, so the isService restart does not happen during a
        // call; the double-tap path below has no such check.
        if (!CallState.active && serviceOff) {
            Intent i = new Intent(context, SuperService.class);
            context.startService(i);
        }

        boolean isDoubleTapOff = intent.getBooleanExtra("isServiceDoubleTap", false);
        if (isDoubleTapOff) {
            Intent serviceIntent = new Intent(context, SuperService.class);
            context.startService(serviceIntent);
        }
    }
}
