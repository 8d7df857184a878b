/*
 * Device admin receiver that records in the SmartScreen preferences whether this app's admin
 * rights are on, setting the DeviceAdmin flag to true when enabled and false when disabled.
 */
package dev.valsalor.suscreen;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DeviceAdmin extends DeviceAdminReceiver {
	
	private String adminEnabledKey = "adminenable";

	public final void saveBooleanPref(Context mContext, String prefsName, boolean value, String key) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
		// commit writes synchronously, so the flag is stored before the callback returns.
		editor.commit();
    }
	
	@Override
	public void onDisabled(Context context, Intent intent) {

		super.onDisabled(context, intent);
        saveBooleanPref(context, "SmartScreen", false, "DeviceAdmin");
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
		saveBooleanPref(context, "SmartScreen", true, "DeviceAdmin");

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

	}

}
