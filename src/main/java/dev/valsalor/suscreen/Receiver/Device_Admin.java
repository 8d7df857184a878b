/*
 * Mirrors the device-admin state into the "DeviceAdmin" preference, setting it true on enable and
 * false on disable, so the state can be read from preferences. It also logs a warning when a
 * received intent lacks FLAG_ACTIVITY_NEW_TASK.
 */
package dev.valsalor.suscreen.Receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dev.valsalor.suscreen.settings.PreferenceHelper;

public class Device_Admin extends DeviceAdminReceiver {
    PreferenceHelper prefs;

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        prefs = new PreferenceHelper(context);
        prefs.setBoolean("DeviceAdmin",false);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        prefs = new PreferenceHelper(context);
        prefs.setBoolean("DeviceAdmin",true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The bitwise AND isolates FLAG_ACTIVITY_NEW_TASK; a result of zero means the flag is
        // absent, and the only effect is a log line.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            Log.w("TAG", "Cannot start ADD_DEVICE_ADMIN as a new task");
        }
    }
}
