/*
 * Offers buttons that open the system screens for device admin, usage stats access (from
 * Lollipop), overlay drawing (from API 23) and, when started with Access true, accessibility
 * settings. onCreate wires the buttons and shows the status text. onResume calls refreshStatus,
 * which hides the buttons for steps already done and recomputes setupComplete. That flag picks the
 * status text and lets a tap on that text close the screen. Device admin state comes from the
 * DeviceAdmin preference, not from the system. The screen also closes when overlay permission is
 * granted from its own request, or when it is opened with Access and the accessibility service is
 * connected.
 */
package dev.valsalor.suscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.valsalor.suscreen.Dialog.DialogDetailSetup;
import dev.valsalor.suscreen.Receiver.Device_Admin;
import dev.valsalor.suscreen.Services.SuperAccessibilityService;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/**
 * Walks the user through device admin, usage access, the overlay permission from Android 6.0 and the
 * accessibility service, and shows when all needed steps are done.
 */
public class ActivityQuickSetup extends Activity {
    TextView statusText;
    TextView setupDetailText;
    Bundle extras;
    Button accessibilityButton;
    Button adminButton;
    PreferenceHelper settings;
    Button acquireOverlayPermButton;
    Button usageButton;
    /**
     * Starts false and is recomputed by each refreshStatus.
     */
    boolean setupComplete = false;
    /**
     * Matched in onActivityResult to recognise the overlay settings result. The admin request uses
     * 74, which onActivityResult does not act on.
     */
    public static int OVERLAY_REQUEST_CODE = 1234;

    /**
     * Only attaches the click handler; it is called at the end of onCreate.
     */
    public void usageAccessProcessing(){
        usageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsageAccessSettings();
            }
        });
    }

    /**
     * Reports usage stats access through AppOpsManager; below Lollipop mode stays MODE_ALLOWED, so
     * the check passes there.
     */
    public boolean hasUsageAccess()
    {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            int mode = AppOpsManager.MODE_ALLOWED;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, access counts as missing.
            return false;
        }
    }

    /**
     * Does nothing once access is already granted.
     */
    public void openUsageAccessSettings() {
        if (!hasUsageAccess()) {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reveals the button that onCreate hid. On tap it opens the system accessibility settings and
     * then DialogDetailSetup. DialogDetailSetup is started second, so it is the last screen
     * started.
     */
    public void showAccessibilityPrompt() {
        accessibilityButton.setVisibility(View.VISIBLE);
        accessibilityButton.setText(getResources().getString(R.string.tv_turnOnAccessibility));

        accessibilityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);

                intent = new Intent(getApplicationContext(), DialogDetailSetup.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });

    }

    /**
     * Each later block overwrites setupComplete, so the last block that applies decides the
     * result. For example, on API 26 with admin granted, usage access missing and overlay granted,
     * the overlay block leaves it true. With double tap enabled, only the accessibility connection
     * counts.
     */
    public void refreshStatus() {


        // Below Lollipop and API 23, this preference-only admin check is the result unless the
        // double tap check below applies.
        if (settings.getBoolean2("DeviceAdmin")){
            adminButton.setVisibility(View.GONE);
            setupDetailText.setVisibility(View.GONE);
            setupComplete = true;
        } else {
            adminButton.setVisibility(View.VISIBLE);
            setupDetailText.setVisibility(View.VISIBLE);
            setupComplete = false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (!hasUsageAccess()) {
                usageButton.setVisibility(View.VISIBLE);
            } else {
                usageButton.setVisibility(View.GONE);
            }

            // From Lollipop, this requires both admin and usage access and replaces the admin-only
            // result above.
            if(settings.getBoolean2("DeviceAdmin") && hasUsageAccess()) {
                setupComplete = true;
            }else {
                setupComplete = false;
            }

        } else {
            usageButton.setVisibility(View.GONE);
        }

        // The overlay step applies from API 23 on, and its result replaces everything computed
        // above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            acquireOverlayPermButton.setVisibility(View.VISIBLE);
            if (Settings.canDrawOverlays(this)) {
                acquireOverlayPermButton.setVisibility(View.GONE);
                setupComplete = true;
            }else {
                acquireOverlayPermButton.setVisibility(View.VISIBLE);
                setupComplete = false;
            }
        } else {
            acquireOverlayPermButton.setVisibility(View.GONE);
        }


        // With double tap screen off enabled, whether the accessibility service is connected gives
        // the final result, overriding the admin, usage and overlay checks.
        if (settings.getBoolean2("toggle_doubleTapScreenOff")) {

            if (!SuperAccessibilityService.connected) {
                setupComplete = false;
            } else {
                setupComplete = true;
            }
        }

        if (setupComplete){
            statusText.setText(getResources().getString(R.string.tv_done));
        } else {
            statusText.setText(getResources().getString(R.string.tv_quickSetup));
        }
    }

    /**
     * Opens the overlay settings page for this package, through its package: URI, only while the
     * permission is missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayPermission() {
        if (!android.provider.Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored and the permission is checked again directly. The screen
        // closes only when the permission is now granted.
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (android.provider.Settings.canDrawOverlays(this)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activate);

        settings = new PreferenceHelper(this);

        setupDetailText = (TextView) findViewById(R.id.tv_setupDetail);
        adminButton = (Button) findViewById(R.id.bt_activateAdmin);
        acquireOverlayPermButton = (Button)findViewById(R.id.bt_drawOtherApp);
        accessibilityButton = (Button) findViewById(R.id.bt_accessibilityService);
        accessibilityButton.setVisibility(View.GONE);
        usageButton = (Button)findViewById(R.id.bt_appUsageAccess);
        statusText = (TextView) findViewById(R.id.tv_quickSetup);

        // getExtras returns null when the intent carries no extras. The resulting exception is
        // caught and logged, leaving extras null and the accessibility button hidden.
        try {
            extras = getIntent().getExtras();
            boolean showAccessibilityPrompt = extras.getBoolean("Access");
            if (showAccessibilityPrompt) {
                showAccessibilityPrompt();
            }
        } catch (Exception e) {
            //No Extras
            Log.i("ActivityQuickSetup","onCreate: " + e.getMessage());
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the screen only after refreshStatus has marked setup complete.
                if (setupComplete) {
                    ActivityQuickSetup.this.finish();
                }
            }
        });

        // setupComplete is still false at this point, so this always shows the quick setup text
        // until onResume refreshes it.
        if (setupComplete){
            statusText.setText(getResources().getString(R.string.tv_done));
        } else {
            statusText.setText(getResources().getString(R.string.tv_quickSetup));
        }

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system to enable Device_Admin, with the adminsShow string as the
                // explanation shown to the user.
                ComponentName deviceAdmin = new ComponentName(getApplicationContext(), Device_Admin.class);

                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.adminsShow));
                ActivityQuickSetup.this.startActivityForResult(intent, 74);
            }
        });


        acquireOverlayPermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only appears from API 23 on, and this guard keeps the M call to those
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestOverlayPermission();
                }
            }
        });

        usageAccessProcessing();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshStatus();
        // Runs after refreshStatus. It closes the screen once the service is connected, but only
        // when the screen was opened with Access true. The null check covers intents without
        // extras.
        if (SuperAccessibilityService.connected && extras != null && extras.getBoolean("Access")) {
            finish();
        }
    }

}
