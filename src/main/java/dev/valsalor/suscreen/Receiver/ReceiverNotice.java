/*
 * Toggles SuperService from a broadcast carrying a boolean "Start" extra. If the service is
 * running it is stopped, otherwise it is started, with toggle_start written to match. The
 * notification is shown again in both cases. Broadcasts without the extra, or with it set to
 * false, do nothing.
 */
package dev.valsalor.suscreen.Receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.notification.NoticeNotifier;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class ReceiverNotice extends BroadcastReceiver {

    boolean serviceRunning;
    boolean startRequested;
    PreferenceHelper prefs;

    /**
     * Scans the services the activity manager reports as running and matches by fully qualified
     * class name; Integer.MAX_VALUE removes any limit on how many are listed.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        serviceRunning =isServiceRunning(SuperService.class,context);
        startRequested=intent.getBooleanExtra("Start", false);
        prefs = new PreferenceHelper(context);
        if(startRequested) {
            if(serviceRunning){
                prefs.setBoolean("toggle_start",false);
                context.stopService(new Intent(context, SuperService.class));
                new NoticeNotifier(context).show();
            } else {
                prefs.setBoolean("toggle_start",true);
                context.startService(new Intent(context, SuperService.class));
                new NoticeNotifier(context).show();
            }
        }
    }
}
