/*
 * Handles outgoing-call broadcasts using the shared CallState.active flag and SuperService; a
 * dialed code with # or * can start SuperService again with a custom action, depending on a stored
 * SmartScreen preference.
 */
package dev.valsalor.suscreen.PhoneCallReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import dev.valsalor.suscreen.Services.SuperService;

public class OutGoingCallPhone extends BroadcastReceiver {

    //Load Shared preferences
    private Boolean readBooleanPreference(Context context, String prefTag, String key){
        SharedPreferences sharedPref = context.getSharedPreferences(prefTag, Context.MODE_PRIVATE);
        // A missing preferences file or key reads as false, so the feature stays off until
        // toggle_start is saved as true.
        return sharedPref.getBoolean(key, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String outNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        String action = intent.getAction();

        // Every outgoing call marks the call active and stops SuperService, so the screen
        // service never runs during a normal dialed call.
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            CallState.active = true;
            Intent OutServiceIntent = new Intent(context, SuperService.class);
            context.stopService(OutServiceIntent);
            // A dialed code such as *123# contains both characters and qualifies, while a plain
            // number like 5551234 contains neither and leaves the service stopped.
            if((outNumber.contains("#") || outNumber.contains("*")) && CallState.active){
                if(readBooleanPreference(context, "SmartScreen", "toggle_start")){
                    // The flag is cleared before starting the service, so the code is treated as
                    // an inactive call.
                    CallState.active = false;
                    Intent serviceIntent = new Intent(context, SuperService.class);
                    serviceIntent.setAction("dev.valsalor.suscreen.ServiceSmartScreen");
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
