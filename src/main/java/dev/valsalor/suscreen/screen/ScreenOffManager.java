/*
 * Decides whether to turn the screen off and does it, either by starting the animation activity or
 * by locking at once through the device policy manager. The mode flags are read once in the
 * constructor. "All" mode always locks. "Home screen" mode locks only when the foreground package
 * equals the default launcher package. "Non full screen" mode locks only when the stored
 * full-screen flag is false. The foreground package comes from usage stats on Lollipop and later,
 * and from the running task list before that.
 */
package dev.valsalor.suscreen.screen;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import dev.valsalor.suscreen.AnimActivity;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.settings.VibrationHelper;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScreenOffManager {
    private Context context;

    private PreferenceHelper prefs;
    private DevicePolicyManager devicePolicyManager;
    private boolean vibrate;
    private Intent animIntent;
    private int animPosition = 0;
    private int animDelay;
    private boolean enableAll;
    private boolean enableHomeScreen;
    private boolean enableNonFullScreen;

    public ScreenOffManager(Context mContext, DevicePolicyManager devicePolicyManager){
        context = mContext;
        this.devicePolicyManager = devicePolicyManager;
        prefs = new PreferenceHelper(context);

        vibrate = prefs.getBoolean2("chk_settingVibrate");
        enableAll = prefs.getBoolean2("rad_settingEnableAll");
        enableHomeScreen = prefs.getBoolean2("rad_settingEnableHomeScreen");
        enableNonFullScreen = prefs.getBoolean2("rad_settingEnableNon_fullScreen");

        // With neither restricted mode set, every screenOff() call locks. This includes a fresh
        // install where no preference has been written yet.
        if ( !enableNonFullScreen & !enableHomeScreen )
            enableAll = true;

        animIntent = new Intent(context, AnimActivity.class);
        animIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private String getCurrentApp() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentApp = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentApp = getTopActivityLollipop();
        } else {
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            // Reads only the topmost task and expects the list to hold at least one entry.
            currentApp = taskInfo.get(0).topActivity.getPackageName();
        }
        Log.i("SetScreenOff", "app current: " + currentApp);
        return currentApp;
    }

    private boolean isScreenOffAllowed() {
        // Home-screen mode takes precedence: when it is set, the full-screen flag is never
        // consulted.
        if (enableHomeScreen){
            if ( getHomePackage().equals(getCurrentApp()))
                return true;
        } else if (enableNonFullScreen) {
            // getBoolean2 defaults to false, so before the detector has written a value the screen
            // counts as not full screen and is turned off.
            if (! prefs.getBoolean2("isFullScreen"))
                return true;
        }
        return false;
    }

    public void screenOff() {
        // "All" mode skips the foreground checks entirely.
        if (enableAll){
            lockScreen();
        } else {
            if (isScreenOffAllowed()) {
                lockScreen();
            }
        }
    }

    public String getTopActivityLollipop(){
        String topPackageName = "";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            try {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Asks for daily buckets over the last 10 seconds (1000 * 10 ms), so an app not
                // used within that window does not appear.
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                if (stats != null) {
                    // Keyed by last-used time so lastKey() gives the most recent app. Two entries
                    // with the same timestamp collapse into whichever was put last.
                    SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (runningTask.isEmpty()) {
                        return "";
                    }
                    topPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
                    Log.i("SetScreenOff", "getTopActivtyFromLolipopOnwards: " + topPackageName);
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }

        }
        return topPackageName;
    }

    public void lockScreen(){
        try {
            // Gives a 30 ms vibration first when the vibrate setting is on.
            if (vibrate){
                VibrationHelper vibrationHelper =new VibrationHelper(context);
                vibrationHelper.vibrate(30);
            }

            animPosition = prefs.getInt2("animPosition");
            animDelay =  900 + prefs.getInt2("seekBar_animOffSpeed");

            // Any positive stored animation position goes through AnimActivity instead of locking
            // directly. Position 0, the value when unset, calls lockNow immediately. The shared
            // preview flag is cleared before the activity starts.
            if ( animPosition > 0 ){
                AppConstants.animPreviewActive = false;
                context.startActivity(animIntent);
            } else
                devicePolicyManager.lockNow();

        }catch (Exception ex) {
        }
    }

    public String getHomePackage(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the activity that handles the HOME intent, with no extra flags, and takes its
        // package name.
        ResolveInfo resolveInfo = this.context.getPackageManager().resolveActivity(intent, 0);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Log.i("SetScreenOff", currentHomePackage);
        return currentHomePackage;
    }

}
