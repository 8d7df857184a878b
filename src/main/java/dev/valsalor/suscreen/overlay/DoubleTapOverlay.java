/*
 * Puts a one-pixel window in the top-right corner of the screen and locks the screen when it gets
 * two touches closer together than a configured delay, but only while the home screen or this app
 * is in front. show() picks the window type, installs the touch listener and adds the view, and
 * hide() removes it again. Each time a double tap is seen, lockIfDoubleTapped() finds the
 * foreground package. On Lollipop and later it reads the package recorded by
 * SuperAccessibilityService; before that it uses the running-task list. The home package is looked
 * up again from the HOME intent on every check.
 */
package dev.valsalor.suscreen.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import dev.valsalor.suscreen.Services.SuperAccessibilityService;
import dev.valsalor.suscreen.screen.ScreenOffManager;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DoubleTapOverlay {

    private Context context;
    private boolean doubleTapLockEnabled = false;
    /**
     * Static, so every instance shares one last-touch time. It starts at 0, so the first touch can
     * never count as the second of a pair.
     */
    private static long lastTapTime;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    /**
     * Double-tap window in milliseconds, compared against System.currentTimeMillis() in the touch
     * listener.
     */
    private int delay;
    private ScreenOffManager locker;

    public DoubleTapOverlay(Context ctx, boolean doubleTapLockEnabled, int tap_delay, WindowManager wm, View v, DevicePolicyManager pm){
        this.context = ctx;
        this.windowManager = wm;
        this.view = v;
        this.doubleTapLockEnabled = doubleTapLockEnabled;
        this.delay = tap_delay;
        // Zero is read as unset. With 200, touches 150 ms apart lock, and touches 200 ms apart do
        // not.
        if(this.delay == 0){this.delay = 200;}
        this.locker = new ScreenOffManager(ctx, pm);
    }

    /**
     * Used when doubleTapLockEnabled is false. Size, flags and gravity are the same as in
     * applyOverlayLayoutParams; only the window type differs.
     */
    private void applyLegacyLayoutParams(){
        layoutParams = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                10);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    private void applyOverlayLayoutParams(){
        layoutParams = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                10);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * Asks the package manager which activity answers the HOME intent and returns its package.
     * Nothing is cached, so a change of default launcher is picked up on the next check.
     */
    private String findLauncherPackage()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        Log.i("DoubleTapScreenOff", "findLauncherPackageName: " + resolveInfo.activityInfo.packageName);
        return resolveInfo.activityInfo.packageName;
    }

    public void show() {
        if(doubleTapLockEnabled){
            applyOverlayLayoutParams();}
        else {
            applyLegacyLayoutParams();
        }
        // Two touches within the delay count as a double tap
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Example: last touch at 1000 ms and delay 200. A touch at 1150 gives 1200 > 1150,
                // so the lock check runs; a touch at 1250 does not.
                if ((lastTapTime + delay) > System.currentTimeMillis()) {
                    lockIfDoubleTapped();
                }
                // Stored after the comparison, so each touch is measured against the one just
                // before it.
                lastTapTime = System.currentTimeMillis();
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        // Needs layoutParams, which one of the two apply methods above has just built.
        windowManager.addView(view, layoutParams);
    }

    public void lockIfDoubleTapped(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On Lollipop and later this is a substring test against the accessibility-recorded
            // package, and this app's own package is also accepted. The older branch needs an
            // exact match with the launcher.
            if (SuperAccessibilityService.currentPackage.contains(findLauncherPackage())
                    || SuperAccessibilityService.currentPackage.contains("dev.valsalor.suscreen")) {
                Log.i("DoubleTapScreenOff", "SetDoubleTap: Double tap ok by accessibility");
                locker.lockScreen();
            }
        } else {
            if(findLauncherPackage().equals(getForegroundPackage())){
                locker.lockScreen();
            }
        }
    }

    /**
     * Returns an empty string when lookup fails, and the exception is only logged.
     */
    public String getForegroundPackage(){
        String currentApp = "";
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                currentApp = getTopActivityFromUsage();
            } else {
                @SuppressWarnings("deprecation")
                ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                currentApp = foregroundTaskInfo.topActivity.getPackageName();
            }

        } catch (Exception e){
            Log.i("DoubleTapScreenOff", "Error: " + e.getMessage());
            return currentApp;
        }
        return currentApp;
    }

    /**
     * Looks at daily-bucket usage stats for the last 10 seconds (1000 * 10 ms) and returns the
     * package whose last-used time is latest. The result is empty when there are no stats or an
     * exception is thrown.
     */
    public String getTopActivityFromUsage(){
        String topActivity = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                if (stats != null) {
                    SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
                    for (UsageStats usageStats : stats) {
                        // Keyed by last-used time, so when two entries share a timestamp the one
                        // read later replaces the earlier.
                        mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        topActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        Log.i("DoubleTapScreenOff", "getTopActivityFromL: " + topActivity);
                    }
                }
            } catch (Exception e){}
        }
        return topActivity;
    }

    public void hide() {
        if(view != null){
            windowManager.removeView(view);
        }
    }
}
