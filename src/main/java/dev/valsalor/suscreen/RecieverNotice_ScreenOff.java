/*
 * Handles the notification's screen-off button: when the ScreenOff extra is true it locks the
 * device through DevicePolicyManager.
 */
package dev.valsalor.suscreen;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RecieverNotice_ScreenOff extends BroadcastReceiver {
    private boolean screenOff;
    private DevicePolicyManager devicePolicyManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        screenOff = intent.getBooleanExtra("ScreenOff", false);
        if (screenOff) {
            try {
                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                devicePolicyManager.lockNow();

            } catch (Exception ex) {
                // lockNow throws a SecurityException when this app is not an active device admin,
                // which lands here and shows the activate message.
                Toast.makeText(context, context.getString(R.string.activate), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
